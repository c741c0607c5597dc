/*
 * Keeps, per uid, an update timestamp that SemesterTimeData compares with window starts to decide
 * whether a term prompt may still fire. parse builds the list from the semesterUpdateInfo array,
 * and getSemesterUpdateBean looks up one uid. toJSON writes the list back in the same shape, so
 * parsing its output gives back each non-null record.
 */
package com.dralatro.provider.semester.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来记录设备寒暑假自动判断的最后一次更新时间，下一次还在时间域内就不弹
 */

public class SemesterUpdateTimeData {

    /**
     * 根据uid和时间记录
     */
    private List<SemesterUpdateBean> semesterUpdateInfo = new ArrayList<>();

    /**
     * Entries that are not objects are skipped. A missing uid or updateTime becomes 0, and
     * duplicate uids are kept in JSON order.
     */
    public static SemesterUpdateTimeData parse(JSONObject json) {
        SemesterUpdateTimeData timeData = new SemesterUpdateTimeData();
        if (json != null) {
            JSONArray jsonArray = json.optJSONArray("semesterUpdateInfo");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        SemesterUpdateBean semesterBean = new SemesterUpdateBean();
                        semesterBean.setUid(jsonObject.optInt("uid"));
                        semesterBean.setUpdateTime(jsonObject.optLong("updateTime"));
                        timeData.getSemesterUpdateInfo().add(semesterBean);
                    }
                }
            }
        }
        return timeData;
    }

    /**
     * A linear search that returns the first record with the uid, so with duplicates the earliest
     * one wins. Returns null when nothing matches or the list is empty.
     */
    public SemesterUpdateBean getSemesterUpdateBean(int uid) {
        for (int i = 0; i < semesterUpdateInfo.size(); i++) {
            SemesterUpdateBean semesterBean = semesterUpdateInfo.get(i);
            if (semesterBean != null && semesterBean.getUid() == uid) {
                return semesterBean;
            }
        }
        return null;
    }

    public List<SemesterUpdateBean> getSemesterUpdateInfo() {
        return semesterUpdateInfo;
    }

    public void setSemesterUpdateInfo(List<SemesterUpdateBean> semesterUpdateInfo) {
        this.semesterUpdateInfo = semesterUpdateInfo;
    }

    /**
     * Writes only non-null records under semesterUpdateInfo. A null list gives an empty array,
     * which parse reads back as no records.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (semesterUpdateInfo != null) {
            for (int i = 0; i < semesterUpdateInfo.size(); i++) {
                SemesterUpdateBean updateBean = semesterUpdateInfo.get(i);
                if (updateBean != null) {
                    jsonArray.put(updateBean.toJSON());
                }
            }
        }

        try {
            json.put("semesterUpdateInfo", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * uid and updateTime default to 0. An updateTime of 0 is before any window start checked by
     * SemesterTimeData, and a negative one makes it skip every prompt.
     */
    public static class SemesterUpdateBean {
        private int uid;
        private long updateTime;

        public int getUid() {
            return uid;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * Uses the same key names that parse reads, so a record survives a write and read
         * unchanged.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("updateTime", updateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
