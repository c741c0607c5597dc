/*
 * Turns the stored semester start dates into a model and decides which term prompt, if any, to
 * show at a given moment. parse(Context, int) reads two stored JSON strings through SemesterUtil.
 * It builds the dates with parse(JSONObject) and attaches the update record for the given uid.
 * getTermTypeDialog uses getMostDateBean and getSolarTimestamp to turn the earliest and latest
 * start dates into timestamps, fills gaps with SemesterUtil defaults, and tests the moment against
 * consecutive windows. The attached update time is the shared state that stops a window from
 * firing once it is at or after that window's start.
 */
package com.dralatro.provider.semester.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralatro.provider.semester.util.SemesterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析获得的寒暑假数据，包括已在本地的数据
 */

public class SemesterTimeData {

    /**
     * ok, msg and data come from the same-named keys in parse(JSONObject); missing keys leave 0,
     * an empty string and null.
     */
    private int ok;
    private String msg;
    private DataBean data;

    /**
     * 上一个学年春天开学日期
     */
    private long lastYearSummerTime;

    /**
     * 上一个学年冬天开学日期
     */
    private long lastYearWinterTime;

    /**
     * 寒暑假信息更新时间记录的数据
     */
    private SemesterUpdateTimeData.SemesterUpdateBean semesterUpdateBean;

    /**
     * Returns a new empty instance when the stored semester string is empty or cannot be parsed as
     * a JSONObject. If only the update-time string fails, the exception is caught after the dates
     * were set, so the dates are kept and semesterUpdateBean stays null.
     */
    public static SemesterTimeData parse(Context context, int uid) {
        SemesterTimeData semesterTimeData = new SemesterTimeData();
        try {
            String semesterTimeJSONStr = SemesterUtil.getBaseConfigSemesterTime(context);
            if (!TextUtils.isEmpty(semesterTimeJSONStr)) {
                JSONObject semesterTimeJSON = new JSONObject(semesterTimeJSONStr);
                semesterTimeData = SemesterTimeData.parse(semesterTimeJSON);

                String semesterUpdateJSONStr = SemesterUtil.getBaseConfigSemesterUpdateTime(context);
                if (!TextUtils.isEmpty(semesterUpdateJSONStr)) {
                    JSONObject semesterUpdateJSON = new JSONObject(semesterUpdateJSONStr);
                    SemesterUpdateTimeData semesterUpdateTimeData = SemesterUpdateTimeData.parse(semesterUpdateJSON);
                    // A uid with no record gives null, which getTermTypeDialog treats as an update
                    // time of 0, so any window can still fire.
                    SemesterUpdateTimeData.SemesterUpdateBean semesterUpdateBean = semesterUpdateTimeData.getSemesterUpdateBean(uid);
                    semesterTimeData.setSemesterUpdateBean(semesterUpdateBean);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return semesterTimeData;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * @param getMaxDate true 取最晚的日期（相同时取最先出现的），false 取最早的日期
     */
    public DataBean.DateBean getMostDateBean(boolean getMaxDate) {
        // Skips null entries, takes the first non-null one as the starting pick, and replaces it
        // only on a strictly later (or earlier) timestamp, so ties keep the earlier entry. With
        // year 2023, solar "09-01" and "02-20" give 09-01 as max and 02-20 as min. Returns null
        // when data, the list or every entry is null.
        DataBean.DateBean mostDate = null;
        if (data != null) {
            int year = data.getYear();
            List<DataBean.DateBean> dateBeanList = data.getDate();
            if (dateBeanList != null) {
                for (int i = 0; i < dateBeanList.size(); i++) {
                    DataBean.DateBean dateBean = dateBeanList.get(i);
                    if (dateBean == null) {
                        continue;
                    }
                    if (mostDate == null) {
                        mostDate = dateBean;
                        continue;
                    }
                    // The starting pick is only converted when another entry is compared against
                    // it, so a one-entry list returns without calling getSolarTimestamp.
                    long tempTime = dateBean.getSolarTimestamp(year);
                    if (getMaxDate) {
                        if (tempTime <= mostDate.getSolarTimestamp(year)) {
                            continue;
                        }
                        mostDate = dateBean;
                    } else {
                        if (tempTime >= mostDate.getSolarTimestamp(year)) {
                            continue;
                        }
                        mostDate = dateBean;
                    }
                }
            }

        }
        return mostDate;
    }

    public String getMsg() {
        return msg;
    }

    public int getOk() {
        return ok;
    }

    public SemesterUpdateTimeData.SemesterUpdateBean getSemesterUpdateBean() {
        return semesterUpdateBean;
    }

    /**
     * 根据时间判断弹出哪一个
     *
     * @param timestamp 时间
     * @return 判断是显示第一个/第二个/都不显示
     */
    public int getTermTypeDialog(long timestamp, boolean getDefaultData) {
        // Passes isShowDebug as false, so the stored update time takes part in the check.
        return getTermTypeDialog(timestamp, getDefaultData, false);
    }

    /**
     * 判断本地数据和服务器数据是否一样
     *
     * @param semesterTimeData 其他寒暑假数据，比较年份、日期个数，以及最晚和最早日期的历法类型与日期是否一样
     */
    public boolean isSameData(SemesterTimeData semesterTimeData) {
        // A null argument is never equal. Only year, list size and the two extreme entries are
        // compared, so equal-size lists that share their earliest and latest start dates count as
        // the same even when their middle entries differ.
        if (semesterTimeData != null) {
            DataBean myData = getData();
            DataBean otherData = semesterTimeData.getData();
            // Two missing data blocks, or two missing lists, count as equal before any date is
            // looked at.
            if (myData == null && otherData == null) {
                return true;
            }
            if (myData == null || otherData == null) {
                return false;
            }
            if (myData.getYear() != otherData.getYear()) {
                return false;
            }

            List<DataBean.DateBean> myDateList = myData.getDate();
            List<DataBean.DateBean> otherDateList = otherData.getDate();
            if (myDateList == null && otherDateList == null) {
                return true;
            }

            if (myDateList == null || otherDateList == null) {
                return false;
            }

            if (myDateList.size() != otherDateList.size()) {
                return false;
            }

                // Each side's extremes come from its own getMostDateBean, but the years already
                // match here, so the same date strings give the same ordering on both sides.
                DataBean.DateBean otherMaxDate = semesterTimeData.getMostDateBean(true);
                DataBean.DateBean otherMinDate = semesterTimeData.getMostDateBean(false);
                DataBean.DateBean thisMaxDate = getMostDateBean(true);
                DataBean.DateBean thisMinDate = getMostDateBean(false);
                //两边都没有该日期，或两边都有且历法类型和日期一样，才算相同
                boolean maxDateEqual = (otherMaxDate == null && thisMaxDate == null)
                        || (otherMaxDate != null && thisMaxDate != null
                        && otherMaxDate.getDateType() == thisMaxDate.getDateType()
                        && otherMaxDate.getStartDate().equals(thisMaxDate.getStartDate()));
                boolean minDateEqual = (otherMinDate == null && thisMinDate == null)
                        || (otherMinDate != null && thisMinDate != null
                        && otherMinDate.getDateType() == thisMinDate.getDateType()
                        && otherMinDate.getStartDate().equals(thisMinDate.getStartDate()));
                return minDateEqual && maxDateEqual;
        }
        return false;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOk(int ok) {
        this.ok = ok;
    }

    public void setSemesterUpdateBean(SemesterUpdateTimeData.SemesterUpdateBean semesterUpdateBean) {
        this.semesterUpdateBean = semesterUpdateBean;
    }

    /**
     * 根据时间判断弹出哪一个
     *
     * @param timestamp      时间
     * @param getDefaultData 没有对应日期数据时是否使用默认日期
     * @param isShowDebug    忽略已记录的更新时间
     * @return 判断是显示第一个/第二个/都不显示
     */
    public int getTermTypeDialog(long timestamp, boolean getDefaultData, boolean isShowDebug) {
        /*
         * 依次判断当前时间处于哪个开学时间段内，并且该时间段开始后还没有更新记录
         */
        DataBean.DateBean mostDateMax = getMostDateBean(true);
        // Three consecutive windows are tested: [lastSummer, newWinter) gives first term,
        // [newWinter, newSummer) gives second term, and [newSummer, nextWinter) gives first term
        // again. A window fires only if the recorded update time is before its start.
        DataBean.DateBean mostDateMin = getMostDateBean(false);
        // A stored value of 0 means absent. With getDefaultData it becomes the default first-term
        // time of the previous calendar year. Without it, it stays 0 and the first window can
        // never match.
        long lastSummerTime = lastYearSummerTime,//主要显示的日期为上一个学年，这里使用上个学年日期
                newSummerTime = 0, newWinterTime = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int currentTimeYear = calendar.get(Calendar.YEAR);
        if (lastSummerTime == 0 && getDefaultData) {
            lastSummerTime = SemesterUtil.getDefaultFirstTermTime(currentTimeYear - 1);
        }
        // Without a date and without defaults, newWinterTime stays 0, which disables both windows
        // that start or end at it.
        if (mostDateMin == null && getDefaultData) {
            newWinterTime = SemesterUtil.getDefaultSecondTermTime(currentTimeYear);
        } else if (mostDateMin != null) {
            newWinterTime = mostDateMin.getSolarTimestamp(mostDateMin.getRootYear());
        }
        if (mostDateMax == null && getDefaultData) {
            newSummerTime = SemesterUtil.getDefaultFirstTermTime(currentTimeYear);
        } else if (mostDateMax != null) {
            // mostDateMin and mostDateMax come from the same list, so both are null or both are
            // non-null, and mostDateMin can be used here without a check. parse(JSONObject) gives
            // every entry the block's year as rootYear, so either bean's rootYear is the same.
            newSummerTime = mostDateMax.getSolarTimestamp(mostDateMin.getRootYear());
        }
        int nextWinterYear;
        // The next winter is one calendar year after the known winter start. For example, a winter
        // start in 2024 gives the default second-term time for 2025; with no winter start, the
        // current year plus one is used.
        if (newWinterTime > 0) {
            Calendar winter = Calendar.getInstance();
            winter.setTimeInMillis(newWinterTime);
            //比当前开学时间晚一年
            nextWinterYear = winter.get(Calendar.YEAR) + 1;
        } else {
            nextWinterYear = currentTimeYear + 1;
        }
        //下一个学年的冬天开学时间使用默认值
        long nextWinterTime = SemesterUtil.getDefaultSecondTermTime(nextWinterYear);
        // A missing record counts as 0, which is before every window start, so that user is
        // prompted in whichever window contains the timestamp.
        long thisLastInfoUpdateTime = semesterUpdateBean != null ? semesterUpdateBean.getUpdateTime() : 0;

        Log.i("lyh", getClass().getSimpleName() + "_newSummerTime" + newSummerTime
                + "_newWinterTime=" + newWinterTime + "_nextWinterTime=" + nextWinterTime
                + "_lastSummerTime=" + lastSummerTime + "_lastInfoUpdateTime=" + thisLastInfoUpdateTime
                + "_currentTimeYear=" + currentTimeYear + "_nextWinterYear=" + nextWinterYear
        );

        // Debug mode clears a non-negative update time. A negative one stays and fails every
        // branch below, as in normal mode, so the result is TYPE_AUTO_SKIP.
        if (thisLastInfoUpdateTime >= 0 && isShowDebug) {
            thisLastInfoUpdateTime = 0;
        }

        // Branches are tried in order and the first match wins. For example, a timestamp inside
        // [newWinterTime, newSummerTime) with an update time before newWinterTime returns the
        // second term. Once the update time is at or after newWinterTime, the same timestamp falls
        // through to skip.
        if (thisLastInfoUpdateTime >= 0
                && isInTimeScope(lastSummerTime, newWinterTime, timestamp) && thisLastInfoUpdateTime < lastSummerTime) {
            return SemesterUtil.TYPE_AUTO_FIRST_TERM_TIME;
        } else if (thisLastInfoUpdateTime >= 0
                && isInTimeScope(newWinterTime, newSummerTime, timestamp) && thisLastInfoUpdateTime < newWinterTime) {
            return SemesterUtil.TYPE_AUTO_SECOND_TERM_TIME;
        } else if (thisLastInfoUpdateTime >= 0 && isInTimeScope(newSummerTime, nextWinterTime, timestamp) && thisLastInfoUpdateTime < newSummerTime) {
            return SemesterUtil.TYPE_AUTO_FIRST_TERM_TIME;
        }
        return SemesterUtil.TYPE_AUTO_SKIP;
    }

    /**
     * Half-open range [min, max): a value equal to min matches and one equal to max does not, so
     * min 100 and max 200 accept 100 to 199. A 0 bound, or max below min, matches nothing.
     */
    private boolean isInTimeScope(long min, long max, long compare) {
        return max >= min && min > 0 && max > 0 && compare < max && compare >= min;
    }

    /**
     * Every key is read with opt methods, so missing or non-numeric values become 0 or an empty
     * string instead of throwing. A missing data object leaves data null.
     */
    public static SemesterTimeData parse(JSONObject json) {
        SemesterTimeData result = new SemesterTimeData();
        if (json != null) {
            result.msg = json.optString("msg");
            result.ok = json.optInt("ok");
            JSONObject dataJSON = json.optJSONObject("data");
            // A missing lastYearSummerTime stays 0, which getTermTypeDialog reads as absent.
            result.lastYearSummerTime = json.optLong("lastYearSummerTime", 0);
            result.lastYearWinterTime = json.optLong("lastYearWinterTime", 0);
            if (dataJSON != null) {
                DataBean dataBean = new DataBean();
                dataBean.setYear(dataJSON.optInt("year"));
                // The list is created even when date is missing, so a data block always has a
                // non-null, possibly empty list, and isSameData compares such blocks by size.
                dataBean.setDate(new ArrayList<DataBean.DateBean>());
                JSONArray dateArray = dataJSON.optJSONArray("date");
                if (dateArray != null) {
                    for (int i = 0; i < dateArray.length(); i++) {
                        // Non-object entries are skipped. A missing startDate becomes an empty
                        // string, which getSolarTimestamp turns into 0.
                        JSONObject dateJSON = dateArray.optJSONObject(i);
                        if (dateJSON != null) {
                            DataBean.DateBean dateBean = new DataBean.DateBean();
                            dateBean.setDateType(dateJSON.optInt("dateType"));
                            dateBean.setStartDate(dateJSON.optString("startDate"));
                            // Every entry records the block's year as rootYear, which
                            // getTermTypeDialog uses when converting the dates.
                            dateBean.setRootYear(dataBean.getYear());
                            dataBean.getDate().add(dateBean);
                        }
                    }
                }
                result.setData(dataBean);
            }
        }

        return result;
    }

    /**
     * One block of start dates for one year. The date list keeps JSON order, which getMostDateBean
     * relies on to break ties.
     */
    public static class DataBean {
        /**
         * year : 年份
         * date : [{"dateType":0,"startDate":"MM-dd"}, ...]
         */
        private int year;

        private List<DateBean> date;

        /**
         * One start date stored as a month-day string plus its calendar type. It becomes a
         * timestamp only when getSolarTimestamp is given a year.
         */
        public static class DateBean {

            //日期的历法类型，0.阳历，1.阴历
            private int dateType;
            private String startDate;

            /**
             * 添加外加参数，判断该类是什么年份的冬天/春天时间数据
             */
            private int rootYear;

            public int getDateType() {
                return dateType;
            }

            public int getRootYear() {
                return rootYear;
            }

            public long getSolarTimestamp(int year) {
                // Needs exactly two parts after splitting on "-": "09-01" gives month 9 and day 1,
                // while "" or "2023-09-01" return 0. Non-numeric parts make Integer.parseInt throw
                // NumberFormatException, which is not caught here.
                String[] monthDay = startDate.split("-");
                if (monthDay != null && monthDay.length == 2) {
                    int month = Integer.parseInt(monthDay[0]);
                    int day = Integer.parseInt(monthDay[1]);
                    // dateType 1 is converted through Lunar's toSolarTimestamp; every other value,
                    // not only 0, goes through Solar.
                    if (dateType == 1) {
                        Lunar lunar = new Lunar(year, month, day);
                        return lunar.toSolarTimestamp();
                    } else {
                        Solar solar = new Solar(year, month, day);

                        return solar.toTimestamp();
                    }
                }
                return 0;
            }

            public String getStartDate() {
                return startDate;
            }

            public void setDateType(int dateType) {
                this.dateType = dateType;
            }

            public void setRootYear(int rootYear) {
                this.rootYear = rootYear;
            }

            public void setStartDate(String startDate) {
                this.startDate = startDate;
            }
        }

        public List<DateBean> getDate() {
            return date;
        }

        public int getYear() {
            return year;
        }

        public void setDate(List<DateBean> date) {
            this.date = date;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }
}
