package com.dralatro.thirdauth.api;

/**
 * Description:用于需要额外输入信息的dialog
 */
public interface IInfoInputDialog {
    /**
     * 预填充的信息
     *
     * @param index 第一个输入框索引：0
     * @return 预填充信息
     */
    CharSequence getEditInfoPrefill(int index);

    /**
     * 预输入框提示信息
     *
     * @param index 第一个输入框索引：0
     * @return 输入框提示信息
     */
    CharSequence getEditInfoHint(int index);
}
