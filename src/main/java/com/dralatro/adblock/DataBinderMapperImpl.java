/*
 * Maps layout resource IDs and view tags to the generated binding classes for two list item
 * layouts. A layout ID is first translated through INTERNAL_LAYOUT_ID_LOOKUP to a local constant.
 * The view's tag must then match the expected tag string before a binding is built, and IDs not in
 * the lookup yield null. getLayoutId runs the reverse direction, from tag to layout ID, and
 * convertBrIdToString turns binding variable IDs into names. collectDependencies returns three
 * further mappers for the data binding library to consult.
 */
package com.dralatro.adblock;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dralatro.adblock.databinding.ItemControlListBindingImpl;
import com.dralatro.adblock.databinding.ItemReportListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMCONTROLLIST = 1;

  private static final int LAYOUT_ITEMREPORTLIST = 2;

  /**
   * Maps resource ID to local constant; SparseIntArray.get returns 0 for absent keys, which is why
   * the local constants start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dralatro.adblock.R.layout.item_control_list, LAYOUT_ITEMCONTROLLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dralatro.adblock.R.layout.item_report_list, LAYOUT_ITEMREPORTLIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero means the layout ID is not in the lookup, so the method skips to returning null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag throws instead of returning null, since the tag comparison below cannot be
      // made without it.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMCONTROLLIST: {
          // Example: layout item_control_list whose view is tagged layout/item_control_list_0
          // builds ItemControlListBindingImpl; any other tag on that layout throws.
          if ("layout/item_control_list_0".equals(tag)) {
            return new ItemControlListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_control_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMREPORTLIST: {
          if ("layout/item_report_list_0".equals(tag)) {
            return new ItemReportListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_report_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // After the tag check, every path returns null, so no binding is ever built from several views
    // here.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Tags not in the map give 0, the same as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any ID other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.dralatro.eventbus.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "app_info");
    }

    private InnerBrLookup() {
    }
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/item_control_list_0", com.dralatro.adblock.R.layout.item_control_list);
      sKeys.put("layout/item_report_list_0", com.dralatro.adblock.R.layout.item_report_list);
    }

    private InnerLayoutIdLookup() {
    }
  }
}
