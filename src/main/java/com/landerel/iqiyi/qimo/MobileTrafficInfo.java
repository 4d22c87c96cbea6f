/*
 * Public-field data holder for traffic figures: overall day and month used, max and limit values
 * kept as strings, plus a list of MobileTraffic entries keyed by mac and name. QimoInfo and
 * QimoResult also reuse these entries.
 */
package com.landerel.iqiyi.qimo;

import java.util.List;

public class MobileTrafficInfo {
    public String usedDay;
    public String usedMonth;
    public String maxDay;
    public String maxMonth;
    public String limitDay;
    public String limitMonth;
    public List<MobileTraffic> mobileList;

    public static class MobileTraffic{
        public String mac;
        public String name;
        public String used_day;
        public String used_month;
        public String max_day;
        public String max_month;
        public String limit_day;
        public String limit_month;
    }
}
