/*
 * Keeps one process-wide cache of the signed-in member and the app config. Each is loaded lazily
 * from SharedPreferencesUtils and written through to it when set, so the memory copy and the
 * stored copy stay the same. Convenience getters read fields of that member and fall back to 0 or
 * an empty string when nobody is signed in. It also writes and reads a private settings file with
 * toast feedback, and tracks open activities so exitActivity can finish them together.
 */
package com.valbevo.lemon.android.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.valbevo.lemon.android.mode.BankCard;
import com.valbevo.lemon.android.mode.ConfigInfo;
import com.valbevo.lemon.android.mode.Member;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MemoryCache {
    private static HashMap<String, Member> mMemberMap;
    private static MemoryCache mCache = null;
    private Member currentMember;
    /**
     * Cached copy of the stored config; it stays null until getConfigInfo or setConfigInfo fills
     * it.
     */
    private ConfigInfo configInfo;
    private Object mTempData;
    private List<Activity> activities;

    private MemoryCache() {
        if (mMemberMap == null) {
            mMemberMap = new HashMap<String, Member>();
        }

        if (activities == null) {
            activities = new LinkedList<Activity>();
        }

        // Preloads any member saved by an earlier session, so isRegisterUser is true from the
        // first call after a restart.
        if (currentMember == null) {
            currentMember = SharedPreferencesUtils.getRegisterMember();
        }
    }

    public static synchronized MemoryCache getInstance() {
        if (mCache == null) {
            mCache = new MemoryCache();
        }
        return mCache;
    }

    public Member getCurrentMember() {
        // Reloads after resetCurrentMember has cleared the field; stays null when nothing is
        // stored, which is exactly what isRegisterUser tests.
        if (null == currentMember) {
            currentMember = SharedPreferencesUtils.getRegisterMember();
        }
        return currentMember;
    }

    public void setCurrentMember(Member mem) {
        // A null member is ignored; signing out goes through resetCurrentMember instead.
        if (null != mem) {
            SharedPreferencesUtils.setRegisterMember(mem);
            currentMember = mem;
        }
    }

    public void writeSettings(Context context, String buffer) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            // MODE_PRIVATE replaces the whole file on each write instead of appending to it.
            fOut = context.openFileOutput("settings.dat", Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(buffer);
            osw.flush();
            Toast.makeText(context, "Settings saved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Settings not saved", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String readSettings(Context context) {
        String buffer = null;
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        // Reads in 255-char chunks until read returns -1, so a file of any length is joined; for
        // example, a 600-char file takes reads of 255, 255 and 90.
        char[] inputBuffer = new char[255];
        try {
            fIn = context.openFileInput("settings.dat");
            isr = new InputStreamReader(fIn);
            StringBuilder contents = new StringBuilder();
            for (int count; (count = isr.read(inputBuffer)) != -1;) {
                contents.append(inputBuffer, 0, count);
            }
            buffer = contents.toString();
            Toast.makeText(context, "Settings read", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // A missing file or a read error lands here, and the method then returns null rather
            // than an empty string.
            e.printStackTrace();
            Toast.makeText(context, "Settings not read", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (fIn != null) {
                    fIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    public void resetCurrentMember() {
        // Clears the stored JSON as well as the field, so the next getCurrentMember finds nothing
        // and returns null.
        SharedPreferencesUtils.resetRegisterMember();
        currentMember = null;
    }

    public boolean isRegisterUser() {
        return null != getCurrentMember();
    }

    public boolean isBindBankCard() {
        boolean flag = false;
        if (isRegisterUser()) {
            Member member = getCurrentMember();
            List<BankCard> bankCards = member.getBind_bank_card();
            if (null != bankCards
                    && bankCards.size() > 0) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean isSetTradePwd() {
        boolean flag = false;
        if (isRegisterUser()) {
            Member member = getCurrentMember();
            // The member's flag must equal 1; any other value, such as 0, means no trade password
            // is set.
            if (member.getIs_set_trade_password() == 1) {
                flag = true;
            }
        }
        return flag;
    }

    public void setConfigInfo(ConfigInfo info) {
        if (null != info) {
            SharedPreferencesUtils.setConfigInfo(info);
            configInfo = info;
        }
    }

    public ConfigInfo getConfigInfo() {
        if (null == configInfo) {
            configInfo = SharedPreferencesUtils.getConfigInfo();
        }
        return configInfo;
    }

    public int getCurrentMemeberId() {
        if (isRegisterUser()) {
            // Reading currentMember directly works here because isRegisterUser has just loaded it
            // through getCurrentMember.
            return currentMember.getCustomer_id();
        }
        return 0;
    }

    public String getAccessToken() {
        if (isRegisterUser()) {
            return currentMember.getAccess_token();
        }
        return "";
    }

    public String getMobile() {
        if (isRegisterUser()) {
            return currentMember.getMobile();
        }
        return "";
    }

    public String getUserPrivateKey() {
        if (isRegisterUser()) {
            return currentMember.getUser_private_key();
        }
        return "";
    }

    public String getLemonPublicKey() {
        if (isRegisterUser()) {
            return currentMember.getLemon_public_key();
        }
        return "";
    }

    public String getBankCard() {
        String bankCard = "";
        if (isRegisterUser()
                && null != currentMember.getBind_bank_card() && currentMember.getBind_bank_card().size() > 0) {
            // Only the first bound card is reported; a null or empty list yields an empty string.
            BankCard card = currentMember.getBind_bank_card().get(0);
            bankCard = card.getBank_card();
        }
        return bankCard;
    }

    public String getBankName() {
        String bankName = "";
        if (isRegisterUser()
                && null != currentMember.getBind_bank_card() && currentMember.getBind_bank_card().size() > 0) {
            BankCard card = currentMember.getBind_bank_card().get(0);
            bankName = card.getBank_name();
        }
        return bankName;
    }

    public int getExpiresTime() {
        if (isRegisterUser()) {
            return currentMember.getExpires_in();
        }
        return 0;
    }

    public int getCurrentTime() {
        if (isRegisterUser()) {
            return currentMember.getCurrent_time();
        }
        return 0;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps one entry per activity even if it is added twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public void exitActivity() {
        // Finishes every tracked activity but leaves the list itself unchanged.
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
