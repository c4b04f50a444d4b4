/*
 * Static helpers for Android screens: string checks (empty, mobile number, email, numeric,
 * password-like strength), masking of phone, ID and card numbers, money formatting and parsing,
 * and date conversion with SimpleDateFormat. The class has no fields, so calls share no state and
 * can come in any order. Most date parsers catch ParseException, print it, and return 0, null or
 * "". The scheduling trio works as one rule set: getAfterDate decides whether the day n days from
 * now is usable, and isWorkDay and getNextDays probe it day by day.
 */
package com.valbevo.lemon.android.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class StringUtils {

    /**
     *
     * 方法名称：isEqual<br>
     * 功能描述：判断两个字符串是否相等<br>
     * @param aStr 字符串A
     * @param bStr 字符串B
     * @return
     */
    public static boolean isEqual(String aStr, String bStr) {
        // Null on either side gives false, so two nulls are not equal; otherwise compareTo returns
        // 0 only for identical character sequences.
        if (aStr == null || bStr == null) {
            return false;
        }
        return aStr.compareTo(bStr) == 0;
    }

    /**
     *
     * 方法名称：isEmptyString<br>
     * 功能描述：判断字符串是否为空<br>
     * @param inStr
     * @return
     */
    public static boolean isEmptyString(String inStr) {
        // Whitespace-only input such as " " has non-zero length and counts as non-empty.
        if ((inStr == null) || (inStr.length() == 0)) {
            return true;
        }

        return false;
    }

    /**
     * Collapses runs of newlines into one and drops leading and trailing newlines. For example,
     * "\na\n\nb\n" splits into "", "a", "", "b" because split drops trailing empties. The loop
     * builds "a\nb\n", and the final newline is then removed to give "a\nb". Input made only of
     * newlines splits into an empty array and yields "". Null or empty input returns null.
     */
    public static String escapeNewLine(String inStr) {
        if (isEmptyString(inStr)) {
            return null;
        }

        String escapeLine = "\n";

        if (inStr.contains(escapeLine)) {
            StringBuilder sBuilder = new StringBuilder();
            String[] strs = inStr.split(escapeLine);
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].length() > 0) {
                    sBuilder.append(strs[i]);
                    sBuilder.append(escapeLine);
                }
            }

            // lastIndexOf returns -1 when the builder is empty, and the bounds test keeps
            // deleteCharAt from running then.
            int lastEscapeIndex = sBuilder.lastIndexOf(escapeLine);
            if (lastEscapeIndex >= 0 && (lastEscapeIndex == sBuilder.length() - 1)) {
                sBuilder = sBuilder.deleteCharAt(lastEscapeIndex);
            }

            return sBuilder.toString();
        }

        return inStr;
    }

    /**
     *
     * 方法名称：isPatternMobile<br>
     * 功能描述：判定是否为手机号码<br>
     * @param mobile
     * @return
     */
    public static boolean isPatternMobile(String mobile) {
        boolean result = false;

        // matches() requires the whole string to fit: a 1, then one character from the bracketed
        // set, then nine digits, which is 11 characters in all. The argument must be non-null,
        // since matcher dereferences it.
        String regex = "^[1][3,4,5,7,8][0-9]{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher mat = pattern.matcher(mobile);
        if (mat.matches()) {
            result = true;
        }

        return result;
    }

    /**
     *
     * 方法名称：isNumeric<br>
     * 功能描述：判定字符串是否为数字<br>
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // An optional leading minus followed by at least one digit, with no decimal point. ""
        // gives false, and null throws.
        Pattern pattern = Pattern.compile("^-?[0-9]+");
        return pattern.matcher(str).matches();
    }

    /**
     *
     * 方法名称：isMobile<br>
     * 功能描述：判定手机号码是否合法<br>
     * @param mobile
     * @return
     */
    public static boolean isMobile(String mobile) {
        boolean ret = false;

        // The extra [0-9]* test rejects a signed value that passes the first checks. For example,
        // "-1234567890" has length 11 and passes isNumeric, but the minus sign fails the
        // digits-only pattern.
        if (!isEmptyString(mobile) && (mobile.length() == 11) && StringUtils.isNumeric(mobile)) {
            Pattern pattern = Pattern.compile("[0-9]*");
            ret = pattern.matcher(mobile).matches();
        }
        return ret;
    }

    /**
     *
     * 方法名称：isEmail<br>
     * 功能描述：判定Email是否合法<br>
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        boolean result = false;
        if (!isEmptyString(email)) {
            String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher mat = pattern.matcher(email);
            if (mat.find()) {
                result = true;
            }
        }

        return result;
    }

    /**
     *
     * 方法名称：isPrice<br>
     * 功能描述：判定价格<br>
     * @param price
     * @return
     */
    public static String isPrice(double price) {
        // Divides by 10 and strips a trailing ".0". For example, 125 gives "12.5" and 120 gives
        // "12". For values whose tenth reaches 10^7, String.valueOf switches to exponent form such
        // as "1.0E7", and no ".0" suffix is stripped.
        String priceStr = String.valueOf(price / 10);
        if (priceStr.endsWith(".0")) {
            priceStr = priceStr.substring(0, priceStr.length() - 2);
        }

        return priceStr;
    }

    /**
     *
     * 方法名称：stringToInts<br>
     * 功能描述：转化成数组<br>
     * @param str
     * @return
     */
    public static int[] stringToInts(String str) {
        int[] ints = new int[0];
        if (!isEmptyString(str)) {
            // "1,2,3" becomes [1, 2, 3]. Null or empty input gives an empty array. A blank or
            // spaced element makes Integer.parseInt throw NumberFormatException.
            String[] strs = str.split(",");
            ints = new int[strs.length];
            for (int i = 0; i < strs.length; i++) {
                ints[i] = Integer.parseInt(strs[i]);
            }
        }

        return ints;
    }

    /**
     *
     * 方法名称：isWorkDay<br>
     * 功能描述：判定工作日<br>
     * @param holidays
     * @param type 1;任务2：任务
     * @return
     */
    public static Calendar isWorkDay(int[] holidays, int type) {
        // The local calendar only feeds the hour test, because getAfterDate builds its own
        // Calendar from the current time. Type 2 shifts that test four hours later. From 17:00
        // onward the search starts at offset 1 and steps forward until getAfterDate returns
        // non-null. At least one weekday must be left out of holidays, or the loop never ends.
        // Example: at 17:30 with type 1, if tomorrow's weekday is a holiday, the result is the day
        // after tomorrow at hour 10.
        Calendar calendar = Calendar.getInstance();

        if (type == 2) {
            calendar.add(Calendar.HOUR_OF_DAY, 4);
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        int i = 0;
        if (hour > 16) {// 如果时间大于16点，就从第二天开始判定
            i = 1;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        while (getAfterDate(i, holidays) == null) {
            i += 1;
        }

        return getAfterDate(i, holidays);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and goes through a string to get an
     * int. Second counts above Integer.MAX_VALUE make parseInt throw NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    /**
     *
     * 方法名称：getTime<br>
     * 功能描述：获取时间<br>
     * @param user_time
     * @return
     */
    public static int getTime(String user_time) {
        String re_time = null;
        int time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            // The whole seconds of the millisecond value. An unparseable string yields 0.
            re_time = String.valueOf(l / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (re_time != null) {
            time = Integer.parseInt(re_time);
        }

        return time;
    }

    /**
     * For offsets 0 to num-1, collects the day of month of each date getAfterDate accepts, keyed
     * by month 1–12. Days in the current month share one list, and days in any other month share a
     * second list. Example: on the 30th of June at 09:00 with no holidays and num 3, the result is
     * {6:[30], 7:[1,2]}. If no date is accepted, the map is empty.
     */
    @SuppressLint("UseSparseArrays")
    /**
     *
     * 方法名称：getNextDays<br>
     * 功能描述：获取下几天就不在具体描述。<br>
     * @param num
     * @param holidays
     * @return
     */
    public static Map<Integer, List<Integer>> getNextDays(int num, int[] holidays) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1; // 默认月份从0开始
        List<Integer> list1s = new ArrayList<Integer>();
        List<Integer> list2s = new ArrayList<Integer>();

        Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();

        for (int i = 0; i < num; i++) {
            Calendar c = getAfterDate(i, holidays);
            if (c != null) {
                int cMonth = c.get(Calendar.MONTH) + 1;
                if (month == cMonth) {
                    list1s.add(c.get(Calendar.DATE));
                    map.put(cMonth, list1s);
                } else {
                    list2s.add(c.get(Calendar.DATE));
                    map.put(cMonth, list2s);
                }
            }
        }

        return map;
    }

    /**
     *
     * 方法名称：getAfterDate<br>
     * 功能描述：获取在当前日期后的日期<br>
     * @param n
     * @param holidays
     * @return
     */
    public static Calendar getAfterDate(int n, int[] holidays) {
        // DAY_OF_WEEK minus one gives 0 for Sunday through 6 for Saturday, so holidays must use
        // that 0–6 scale. For n greater than 0 the hour is set to 10 and minutes and seconds stay
        // as they are. For today, 16:59 plus four hours is 20:59, which is accepted because hour
        // 20 is not above 20; 17:00 becomes 21:00 and is rejected.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        for (int i : holidays) {
            if ((c.get(Calendar.DAY_OF_WEEK) - 1) == i) {
                c = null;
                return c;
            }
        }

        if (n == 0) {
            c.add(Calendar.HOUR_OF_DAY, 4);// 当天：4小时后超过20点则不可用
            if (c.get(Calendar.HOUR_OF_DAY) > 20) {
                c = null;
            }
        } else {
            c.set(Calendar.HOUR_OF_DAY, 10);
        }

        return c;
    }

    @SuppressLint("SimpleDateFormat")
    /**
     *
     * 方法名称：getTimeLong<br>
     * 功能描述：将时间字符串转换为毫秒数<br>
     * @param user_time
     * @return
     */
    public static long getTimeLong(String user_time) {
        long time = 0;
        // kk is the 1–24 hour field, unlike the 0–23 HH used by getMillisecond. Returns epoch
        // milliseconds, or 0 when parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date d;
        try {
            d = sdf.parse(user_time);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    @SuppressLint("SimpleDateFormat")
    /**
     *
     * 方法名称：getTimeDate<br>
     * 功能描述：将时间字符串转换为Date。<br>
     * @param user_time
     * @return
     */
    public static Date getTimeDate(String user_time) {
        // Returns null on a parse failure, and the exception is dropped without output.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date d = null;
        try {
            d = sdf.parse(user_time);
        } catch (ParseException e) {

        }

        return d;
    }

    @SuppressLint("SimpleDateFormat")
    /**
     *
     * 方法名称：getDateString<br>
     * 功能描述：将时间字符串转换为指定格式的日期字符串<br>
     * @param user_time
     * @param type
     * @return
     */
    public static String getDateString(String user_time, int type) {
        if (!isEmptyString(user_time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d;

            SimpleDateFormat formatter = null;
            try {
                d = sdf.parse(user_time);
                if (type == 1) {
                    formatter = new SimpleDateFormat("yyyy年MM月dd日");
                } else if (type == 2) {
                    formatter = new SimpleDateFormat("MM月dd日");
                } else if (type == 3) {
                    formatter = new SimpleDateFormat("yyyy.MM.dd");
                }

                return formatter.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     *
     * 方法名称：getMillisecond<br>
     * 功能描述：根据（yyyy-MM-dd HH:mm:ss）返回总的毫秒数。<br>
     * @param user_time
     * @return
     */
    public static long getMillisecond(String user_time) {
        long time = 0;
        // The locale is given explicitly, but the time zone is still the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d;
        try {
            d = sdf.parse(user_time);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     *
     * 方法名称：getRefreshString<br>
     * 功能描述：获取刷新时间<br>
     * @return
     */
    public static String getRefreshString() {
        // hh is the 12-hour clock and the pattern has no AM/PM marker, so 15:05 shows as "03:05".
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd hh:mm", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     *
     * 方法名称：getWeekDayDesc<br>
     * 功能描述：获取星期描述<br>
     * @param weekOfDay
     * @return
     */
    public static String getWeekDayDesc(int weekOfDay) {
        String ret = "";

        // Takes Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, not the 0–6
        // scale used for holidays. Any other number gives "".
        switch (weekOfDay) {
        case 1:
            ret = "周日";
            break;
        case 2:
            ret = "周一";
            break;
        case 3:
            ret = "周二";
            break;
        case 4:
            ret = "周三";
            break;
        case 5:
            ret = "周四";
            break;
        case 6:
            ret = "周五";
            break;
        case 7:
            ret = "周六";
            break;
        default:
            break;
        }

        return ret;
    }

    /**
     *
     * 方法名称：checkInputStr<br>
     * 功能描述：判定是否为合法字符串<br>
     * @param str
     * @return
     */
    public static boolean checkInputStr(String str) {
        boolean result = true;

        // Needs a length of 6 to 20 and at least two of three character classes: digit, ASCII
        // letter, listed symbol. For example, "abc123" scores 2 and passes, while "abcdef" scores
        // 1 and fails. Characters outside all three classes, such as spaces, are still allowed.
        if ((str == null) || (str.length() < 6) || (str.length() > 20)) {
            result = false;
        } else {
            int num = 0;
            Pattern p = Pattern.compile("\\d");
            Matcher m = p.matcher(str);
            if (m.find()) {
                num++;
            }

            p = Pattern.compile("[a-zA-Z]");
            m = p.matcher(str);
            if (m.find()) {
                num++;
            }

            p = Pattern.compile("[-.!@#$%^&*()+?><]");
            m = p.matcher(str);
            if (m.find()) {
                num++;
            }

            if (num < 2) {
                result = false;
            }
        }

        return result;
    }

    @SuppressLint("SimpleDateFormat")
    /**
     *
     * 方法名称：formateDateFromStr<br>
     * 功能描述：格式化字符串<br>
     * @param dateStr
     * @return
     */
    public static Calendar formateDateFromStr(String dateStr) {
        Calendar instance = null;
        // Null, empty, unparseable or failing input gives null. DateFormat.parse reads a leading
        // date and ignores text after it, so a full timestamp also parses to its date.
        if (dateStr != null && !dateStr.equals("")) {
            dateStr = dateStr.trim();
            try {
                instance = Calendar.getInstance();
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                Date returnDate = formatDate.parse(dateStr);
                instance.setTime(returnDate);
            } catch (Exception e) {
                e.printStackTrace();
                instance = null;
            }
        }
        return instance;
    }

    /**
     *
     * 方法名称：formatPhoneNum<br>
     * 功能描述：格式化电话号码<br>
     * @param str
     * @return
     */
    public static String formatPhoneNum(String str) {
        // Keeps the first three characters and everything from index 7, with four stars in
        // between, so "13812345678" becomes "138****5678". Input shorter than 11 gives "".
        if ((str != null) && (str.length() >= 11)) {
            StringBuffer res = new StringBuffer();
            res.append(str.substring(0, 3));
            res.append("****");
            res.append(str.substring(7));
            return res.toString();
        }

        return "";
    }

    /**
     *
     * 方法名称：formatIdCardNum<br>
     * 功能描述：格式化证件号码<br>
     * @param str
     * @return
     */
    public static String formatIdCardNum(String str) {
        // Keeps the first three characters and everything from index 16, with thirteen stars
        // covering indices 3–15. For example, "ABCDEFGHIJKLMNOPQR" becomes "ABC*************QR".
        if ((str != null) && (str.length() >= 18)) {
            StringBuffer res = new StringBuffer();
            res.append(str.substring(0, 3));
            res.append("*************");
            res.append(str.substring(16));
            return res.toString();
        }

        return "";
    }

    /**
     *
     * 方法名称：formatUserName<br>
     * 功能描述：格式姓名<br>
     * @param str
     * @return
     */
    public static String formatUserName(String str) {
        // Replaces only the first character, so "abc" becomes "*bc" and a single character becomes
        // "*".
        if ( (str != null) && (str.length() != 0)) {
            StringBuffer res = new StringBuffer();
            res.append("*");
            res.append(str.substring(1));
            return res.toString();
        }
        return "";
    }
    /**
     * Stars replace all but the last four characters, so "1234567890" becomes "******7890". Input
     * of four or fewer characters gives "".
     */
    public static String formatBankCard(String str){
    	if ((str != null) && (str.length() > 4)) {
    		StringBuffer result = new StringBuffer();
    		for(int i=0 ; i<str.length()-4 ; i++){
    			result.append("*");
    		}
    		result.append(str.substring(str.length()-4 , str.length()));
    		return result.toString();
    	}
    	return "";
    }
    /**
     * Input of four or fewer characters gives "", not the input itself.
     */
    public static String formatBankCardEnd(String str){
    	if ((str != null) && (str.length() > 4)) {
    		return str.substring(str.length()-4 , str.length());
    	}
    	return "";
    }
    /**
     * Inserts two spaces every four characters counted from the right, working right to left so
     * earlier insert positions stay valid. For length 10, the masked "******7890" gets a gap at
     * index 6 and then at index 2, giving "**  ****  7890". For length 8, index 0 triggers the
     * break, so no leading gap appears.
     */
    public static String formatBankCardWithSpace(String str){
    	if ((str != null) && (str.length() > 4)) {
    		StringBuffer result = new StringBuffer(formatBankCard(str));
    		for(int i=1 ; i<=str.length()/4 ; i++){
    			int index = str.length()-i*4;
    			if(index>0){
    				result.insert(index, "  ");
    			}else{
    				break;
    			}
    		}
    		return result.toString();
    	}
    	return "";
    }

    /**
     *
     * 方法名称：getDateStr<br>
     * 功能描述：获取日期字符串<br>
     * @param time
     * @return
     */
    public static String getDateStr(long time) {
        // Formats epoch milliseconds as a date in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }

    /**
     *
     * 方法名称：toDBC<br>
     * 功能描述：字符串全角转半角<br>
     * @param input
     * @return
     */
    public static String toDBC(String input) {
        // Maps U+3000 to an ASCII space and U+FF01–U+FF5E down by 65248 (0xFEE0) into
        // U+0021–U+007E; for example, U+FF21 becomes 'A'. Null input throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if ((c[i] > '\uFF00') && (c[i] < '\uFF5F')) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     *
     * 方法名称：getUpdateTime<br>
     * 功能描述：更新时间<br>
     * @return
     */
    public static String getUpdateTime() {
        // kk shows the midnight hour as 24, not 00.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.CHINA);
        // 获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        return "最后更新时间：" + time;
    }

    /**
     *
     * 方法名称：formatMoney<br>
     * 功能描述：格式化金额<br>
     * @param money
     * @return
     */
    public static String formatMoney(String money) {
        // Grouping is added only when no comma appears after index 0, a decimal point appears
        // after index 0, and the integer part has more than three digits; otherwise the input
        // comes back unchanged. Example: for "-1234567.89", temp is "1234567" with length 7. first
        // is 1, giving "1,". The loop runs 7/3-1 = 1 time and adds "234,", and the rest adds
        // "567", which yields "-1,234,567.89".
        if (!isEmptyString(money)) {
            if (money.indexOf(",") <= 0) {
                int indexPoint = money.indexOf(".");
                if (indexPoint > 0) {
                    String temp = money.substring(money.startsWith("-") ? 1 : 0, indexPoint); // 取小数点前的字符串
                    int length = temp.length();
                    if (length > 3) {
                        // 将金额转换为货币格式
                        String result = "";
                        String point = money.substring(indexPoint);
                        int first = length % 3;
                        if (first > 0) {
                            result = temp.substring(0, first) + ",";
                        }
                        int start = first;
                        for (int i = 0; i < (temp.length()) / 3 - 1; i++) {
                            result += temp.substring(start, start + 3);
                            start += 3;
                            result += ",";
                        }

                        // 未满三位结束
                        result += temp.substring(start);
                        money = (money.startsWith("-") ? "-" : "") + result + point;
                    }
                }
            }
        }
        return money;
    }

    /**
     *
     * 方法名称：getMoney<br>
     * 功能描述：获取金额<br>
     * @param money
     * @return
     */
    public static double getMoney(String money) {
        // "1.5万" gives 15000.0, "20元" gives 20.0, and plain "12.3" gives 12.3. Text after the unit
        // is ignored, and non-numeric text throws NumberFormatException.
        double ret = 0;
        if (isEmptyString(money)) {
            return ret;
        }

        // The unit must sit after index 0. A leading unit character falls through to
        // Double.valueOf on the whole string, which throws.
        if (money.indexOf("万") > 0) {
            String result = money.substring(0, money.indexOf("万"));
            double m = Double.valueOf(result);
            ret = m * 10000;
        } else if (money.indexOf("元") > 0) {
            String result = money.substring(0, money.indexOf("元"));
            ret = Double.valueOf(result);
        } else {
            ret = Double.valueOf(money);
        }

        return ret;
    }
}
