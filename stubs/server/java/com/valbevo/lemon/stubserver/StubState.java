/*
 * Stand-in for the app's backend: the replacement server's in-memory state (api.md §4) — members,
 * tokens, SMS codes, products and their quota, orders and the holdings they become, balance ledger,
 * transaction records, withdrawals, coupons — seeded from stubserver/seed.json. Callers hold its lock.
 */
package com.valbevo.lemon.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

final class StubState {

    static final int EXPIRES_IN = 7200;
    static final int WITHDRAWALS_PER_DAY = 5;
    static final int TRADE_TRIES = 5;
    private static final long CODE_LIFE_MS = 30 * 60 * 1000L;

    /** A refused request: status and message go back to the app as they are. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }
    }

    static final class Member {
        int id;
        String mobile, password, tradePassword, name, idcard, avatar = "", inviteCode, registrationId;
        int inviterId, tradeWrong;
        boolean newUser = true, newBonus, mobileStepPassed;
        BigDecimal money = BigDecimal.ZERO, frozen = BigDecimal.ZERO;
        KeyPair keys;
        final List<Card> cards = new ArrayList<Card>();
        Card pendingCard;
        final Map<LocalDate, Integer> withdrawals = new HashMap<LocalDate, Integer>();

        Card card(String number) {
            for (Card c : cards) {
                if (c.number.equals(number)) {
                    return c;
                }
            }
            return null;
        }
    }

    static final class Card {
        String number, holder, idcard;
        JsonObject bank;
    }

    static final class Token {
        String value;
        Member member;
        long issuedMs;
        boolean revoked, superseded;
    }

    static final class Product {
        int id, termDays, startIn, maxInvestment, buyers;
        String name, rate, min, step, buyType, sellingPoint;
        BigDecimal quota, sold;
        JsonArray basicDesc, detailList;

        LocalDate start() {
            return LocalDate.now().plusDays(startIn);
        }

        BigDecimal residual() {
            return quota.subtract(sold);
        }

        boolean complete() {
            return residual().signum() <= 0;
        }

        BigDecimal yearRate() {
            return new BigDecimal(rate.replace("%", "")).movePointLeft(2);
        }
    }

    /** Order status: 0 awaiting payment, 1 paid (a holding), 2 payment failed, 3 closed. */
    static final class Order {
        String sn, msg = "", payCode, time;
        Member member;
        Product product;
        BigDecimal amount, pay;
        Coupon coupon;
        int status;
        LocalDate start, expire;
        boolean matured;

        /** Income earned so far: amount × rate × days / 365, days capped at the term. */
        BigDecimal income() {
            long days = Math.max(0, Math.min(ChronoUnit.DAYS.between(start, LocalDate.now()), product.termDays));
            return dayIncome().multiply(BigDecimal.valueOf(days));
        }

        BigDecimal dayIncome() {
            return amount.multiply(product.yearRate()).divide(BigDecimal.valueOf(365), 10, RoundingMode.DOWN);
        }
    }

    static final class Coupon {
        int id;
        Member member;
        String name, description;
        BigDecimal amount, limit;
        LocalDate start, end;
        boolean used;
        Order heldBy;

        boolean expired() {
            return LocalDate.now().isAfter(end);
        }
    }

    /** A balance change; type is a key of seed "process_type". */
    static final class Ledger {
        int id;
        Member member;
        String type, name, note, time;
        BigDecimal amount, balance;
    }

    /** A transaction record: a purchase, a withdrawal or a matured holding paid back. */
    static final class Record {
        long id;
        Member member;
        String kind, name, time;
        BigDecimal money;
        Order order;
        Withdrawal withdrawal;
    }

    /** Withdrawal status: 0 pending, 1 paid out to the card. */
    static final class Withdrawal {
        int id, status;
        Member member;
        BigDecimal money;
        Card card;
        String time, arrival = "";
    }

    final String base;
    final JsonObject seed;
    final KeyPair lemon;
    final List<Member> members = new ArrayList<Member>();
    final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> codeTimes = new HashMap<String, Long>();
    final Map<String, String> lastCode = new HashMap<String, String>();
    final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<Coupon> coupons = new ArrayList<Coupon>();
    final List<Ledger> ledger = new ArrayList<Ledger>();
    final List<Record> records = new ArrayList<Record>();
    final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    final Map<Integer, Integer> noticeSeen = new HashMap<Integer, Integer>();
    final Set<String> reservations = new HashSet<String>();
    final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    /** Uploaded avatars by their path on this server. */
    final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    boolean bankPays;
    private int seq = 1000;

    StubState(String base) throws Exception {
        this.base = base;
        Reader in = new InputStreamReader(StubState.class.getClassLoader()
                .getResourceAsStream("stubserver/seed.json"), StandardCharsets.UTF_8);
        String text = new Scanner(in).useDelimiter("\\A").next();
        in.close();
        // Seed URLs are written relative to this server: {base} and its URL-encoded form {base_enc}.
        text = text.replace("{base_enc}", URLEncoder.encode(base, "UTF-8")).replace("{base}", base);
        seed = new JsonParser().parse(text).getAsJsonObject();
        lemon = StubCrypto.newKeyPair();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.id = o.get("id").getAsInt();
            p.name = o.get("name").getAsString();
            p.rate = o.get("expected_year_rate").getAsString();
            p.termDays = o.get("term_days").getAsInt();
            p.startIn = o.get("start_in_days").getAsInt();
            p.min = o.get("min_buy_amount").getAsString();
            p.step = o.get("incremental_amount").getAsString();
            p.maxInvestment = o.get("max_investment").getAsInt();
            p.quota = new BigDecimal(o.get("quota").getAsString());
            p.sold = new BigDecimal(o.get("sold").getAsString());
            p.buyers = o.get("buyers").getAsInt();
            p.buyType = o.get("buy_type").getAsString();
            p.sellingPoint = o.get("selling_point").getAsString();
            p.basicDesc = o.getAsJsonArray("basic_desc");
            p.detailList = o.getAsJsonArray("detail_list");
            products.put(p.id, p);
        }
    }

    int nextId() {
        return ++seq;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Money as the app reads it: 2 decimals, cut down ("1234.56"). */
    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    Member memberByMobile(String mobile) {
        for (Member m : members) {
            if (m.mobile.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    Member memberByAppId(String appId) {
        for (Member m : members) {
            if (StubCrypto.md5(String.valueOf(m.id)).equalsIgnoreCase(appId)) {
                return m;
            }
        }
        return null;
    }

    /** The member of a live token; 40100 when unknown, revoked or expired, 40200 when a later login took over. */
    Member authorize(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.revoked || System.currentTimeMillis() - t.issuedMs > EXPIRES_IN * 1000L) {
            throw new Fail(40100, "登录已失效，请重新登录");
        }
        if (t.superseded) {
            throw new Fail(40200, "您的账号已在其他设备登录，请重新登录");
        }
        return t.member;
    }

    /** A new token; a login (supersede) ends the member's other sessions, a refresh does not. */
    String issueToken(Member m, boolean supersede) {
        if (supersede) {
            for (Token t : tokens.values()) {
                if (t.member == m) {
                    t.superseded = true;
                }
            }
        }
        Token t = new Token();
        t.value = StubCrypto.random(32, "0123456789abcdef");
        t.member = m;
        t.issuedMs = System.currentTimeMillis();
        tokens.put(t.value, t);
        return t.value;
    }

    /** The SMS gateway stand-in: a fresh code per mobile and scenario, kept for lastSmsCode. */
    String sendCode(String mobile, String scenario, int digits) {
        String code = StubCrypto.random(digits, "0123456789");
        codes.put(mobile + "|" + scenario, code);
        codeTimes.put(mobile + "|" + scenario, System.currentTimeMillis());
        lastCode.put(mobile, code);
        System.out.println("[stub-server] SMS to " + mobile + " (" + scenario + "): " + code);
        return code;
    }

    /** Fails unless code is the live one for mobile and scenario; consume drops it after the match. */
    void checkCode(String mobile, String scenario, String code, boolean consume) {
        String key = mobile + "|" + scenario;
        if (code == null || !code.equals(codes.get(key))
                || System.currentTimeMillis() - codeTimes.get(key) > CODE_LIFE_MS) {
            throw new Fail(0, "验证码错误或已过期");
        }
        if (consume) {
            codes.remove(key);
        }
    }

    /** Checks a trade password; wrong tries count up to a lock (40043) that only find-trade-password clears. */
    void checkTradePassword(Member m, String password) {
        if (m.tradePassword == null) {
            throw new Fail(0, "请先设置交易密码");
        }
        if (m.tradeWrong >= TRADE_TRIES) {
            throw new Fail(40043, "交易密码已锁定，请找回交易密码");
        }
        if (!m.tradePassword.equals(password)) {
            m.tradeWrong++;
            if (m.tradeWrong >= TRADE_TRIES) {
                throw new Fail(40043, "交易密码错误次数过多，已锁定");
            }
            throw new Fail(0, "交易密码错误，还可输入" + (TRADE_TRIES - m.tradeWrong) + "次");
        }
        m.tradeWrong = 0;
    }

    void addLedger(Member m, String type, BigDecimal amount, String note) {
        Ledger l = new Ledger();
        l.id = nextId();
        l.member = m;
        l.type = type;
        l.name = seed.getAsJsonObject("process_type").get(type).getAsString();
        l.amount = amount;
        l.balance = m.money;
        l.note = note;
        l.time = now();
        ledger.add(l);
    }

    Record addRecord(Member m, String kind, String name, BigDecimal money) {
        Record r = new Record();
        r.id = nextId();
        r.member = m;
        r.kind = kind;
        r.name = name;
        r.money = money;
        r.time = now();
        records.add(r);
        return r;
    }

    /** A paid order becomes a holding: dates from the product, coupon used, buyer counted. */
    void markPaid(Order o) {
        o.status = 1;
        o.msg = "支付成功";
        o.start = o.product.start();
        o.expire = o.start.plusDays(o.product.termDays);
        if (o.coupon != null) {
            o.coupon.used = true;
        }
        o.product.buyers++;
        o.member.newUser = false;
        addRecord(o.member, "申购", o.product.name, o.amount).order = o;
        settle(o.member);
    }

    /** An unpaid order given up: its quota and coupon go back. */
    void release(Order o) {
        o.product.sold = o.product.sold.subtract(o.amount);
        if (o.coupon != null) {
            o.coupon.heldBy = null;
        }
    }

    /** Holdings whose expiry has come pay principal and income into the balance. */
    void settle(Member m) {
        for (Order o : orders.values()) {
            if (o.member == m && o.status == 1 && !o.matured && !LocalDate.now().isBefore(o.expire)) {
                o.matured = true;
                BigDecimal back = new BigDecimal(money(o.amount.add(o.income())));
                m.money = m.money.add(back);
                addLedger(m, "3", back, o.product.name + " 到期回款");
                addRecord(m, "到期回款", o.product.name, back).order = o;
            }
        }
    }
}
