/*
 * Stand-in for the app's backend API: an HTTP server on a free loopback port that answers the 43
 * routes the app calls (api.md §2) in the app's own protocol (api.md §1) from the state in StubState. Whitelisted
 * routes take form fields and answer plain JSON; the others take and answer the RSA/AES envelope. It also serves
 * the web pages and placeholder images its seed URLs point at, and the avatars members upload. The SMS gateway and the bank behind card payments
 * are stand-ins inside it: lastSmsCode reads the last code sent to a mobile, setBankPays makes the bank pay;
 * grantCoupon gives a member a coupon as the operator's back office would.
 *
 * Start: StubServer server = StubServer.start(); then point the app at server.baseUrl() (system property
 * lemon.base_url).
 */
package com.valbevo.lemon.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valbevo.lemon.stubserver.StubState.Card;
import com.valbevo.lemon.stubserver.StubState.Coupon;
import com.valbevo.lemon.stubserver.StubState.Fail;
import com.valbevo.lemon.stubserver.StubState.Ledger;
import com.valbevo.lemon.stubserver.StubState.Member;
import com.valbevo.lemon.stubserver.StubState.Order;
import com.valbevo.lemon.stubserver.StubState.Product;
import com.valbevo.lemon.stubserver.StubState.Record;
import com.valbevo.lemon.stubserver.StubState.Withdrawal;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class StubServer {

    /** Const.whiteRouteList entries that have a route: plain form in, plain JSON out. */
    private static final List<String> PLAIN = Arrays.asList("v1/init/index", "v1/site/info",
            "v1/user/check-mobile", "v1/user/register", "v1/user/forgot-password", "v1/user/login",
            "v1/user/logout", "v1/user/update-avatar", "v1/product/list", "v1/product/details",
            "v1/product/million-financial", "v1/system/verificationcode", "v1/system/tidings",
            "v1/system/add-feedback");
    /** Signed and encrypted routes. */
    private static final List<String> SECURE = Arrays.asList("v1/system/check-code", "v1/user/refresh-token",
            "v1/user/modify-password", "v1/user/set-trade-password", "v1/user/validate-trade-password",
            "v1/user/update-trade-password", "v1/user/validate-customer-identity", "v1/user/find-trade-password",
            "v1/user/info", "v1/user/modify-mobile-step1", "v1/user/modify-mobile-step2", "v1/user/asset",
            "v1/user/purchase-product-details", "v1/user/transaction", "v1/user/transaction-details",
            "v1/user/balance-list", "v1/user/balance-detail", "v1/product/reservation",
            "v1/pay/invoke-bind-bankcard", "v1/pay/confirm-bind-bankcard", "v1/pay/apply-buy",
            "v1/pay/apply-payment", "v1/pay/confirm-payment", "v1/order/query-state", "v1/order/close-order",
            "v1/customer-account/withdraw", "v1/customer-account/withdraw-state",
            "v1/customer-account/surplus-withdraw-num", "v1/customer-account/coupon-list");
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gQMwDC0JAJwulgEYko6kAAAAAElFTkSuQmCC";

    private static StubServer instance;

    private final HttpServer http;
    private final String base;
    private final StubState st;
    // Seed parts (JsonElement) inside replies are written as the JSON they hold: the app's Gson 2.2 would
    // otherwise write a JsonObject or JsonArray field by field ({"members": ...}, {"elements": ...}).
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().registerTypeHierarchyAdapter(JsonElement.class,
            (JsonSerializer<JsonElement>) (element, type, context) -> element).create();
    private boolean configOff;
    private volatile boolean apiDown;

    private StubServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        st = new StubState(base);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once per class loader and returns it; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The last SMS code the server sent to mobile (any scenario), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (st) {
            return st.lastCode.get(mobile);
        }
    }

    /** The push side: the registration id the member's last login or register sent, which pushes go to; or null. */
    public String registrationId(String mobile) {
        synchronized (st) {
            Member m = st.memberByMobile(mobile);
            return m == null ? null : m.registrationId;
        }
    }

    /** The bank stand-in: card payments are refused until a test sets this. */
    public void setBankPays(boolean pays) {
        synchronized (st) {
            st.bankPays = pays;
        }
    }

    /** The operator's back office stand-in: gives the member of mobile a coupon for 30 days. */
    public void grantCoupon(String mobile, String amount, String limit) {
        synchronized (st) {
            Coupon c = new Coupon();
            c.id = st.nextId();
            c.member = st.memberByMobile(mobile);
            c.name = "赠送红包";
            c.description = "投资满" + limit + "元可用";
            c.amount = new BigDecimal(amount);
            c.limit = new BigDecimal(limit);
            c.start = LocalDate.now();
            c.end = c.start.plusDays(30);
            st.coupons.add(c);
            c.member.newBonus = true;
        }
    }

    /** The feedback received, oldest first: its fields, the time, and image (the file's bytes in Base64) if one came. */
    public List<Map<String, String>> feedback() {
        synchronized (st) {
            return new ArrayList<Map<String, String>>(st.feedback);
        }
    }

    /** The link stand-in: while a test takes it down, the app's routes answer 404, so its requests fail. */
    public void setApiDown(boolean down) {
        apiDown = down;
    }

    /** The config stand-in: while a test turns it off, v1/init/index answers with no config. */
    public void setConfigReady(boolean ready) {
        synchronized (st) {
            configOff = !ready;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String type = "application/json; charset=utf-8";
            byte[] body = null;
            if (!apiDown && "POST".equals(ex.getRequestMethod()) && (PLAIN.contains(path) || SECURE.contains(path))) {
                Map<String, String> form = new TreeMap<String, String>();
                byte[] raw = ex.getRequestBody().readAllBytes();
                String sent = ex.getRequestHeaders().getFirst("Content-Type");
                boolean parts = sent != null && sent.startsWith("multipart/form-data");
                if (parts) {
                    multipart(raw, sent, form);
                }
                for (String pair : (parts ? "" : new String(raw, StandardCharsets.UTF_8)).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                synchronized (st) {
                    body = (PLAIN.contains(path) ? plain(path, form) : secure(path, form)).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.startsWith("page/") && st.seed.getAsJsonObject("pages").has(path.substring(5))) {
                JsonObject page = st.seed.getAsJsonObject("pages").getAsJsonObject(path.substring(5));
                String title = page.get("title").getAsString();
                type = "text/html; charset=utf-8";
                body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3>" + page.get("body").getAsString() + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("img/")) {
                type = "image/png";
                body = StubCrypto.unb64(PNG);
            } else if (path.startsWith("avatar/")) {
                synchronized (st) {
                    body = st.avatars.get(path);
                }
                type = body != null && body.length > 0 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** A multipart body (a request with a file) into form: text parts as sent, file parts as the Base64 of their bytes. */
    private static void multipart(byte[] raw, String contentType, Map<String, String> form) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                // The part's bytes run to the line break before the next boundary.
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                form.put(name.group(1), part.substring(0, head).contains("filename=") ? StubCrypto.b64(value)
                        : new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private String plain(String path, Map<String, String> form) {
        try {
            return gson.toJson(obj("status", 1, "message", "", "result", route(path, form, null)));
        } catch (Fail f) {
            return gson.toJson(obj("status", f.status, "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return gson.toJson(obj("status", 0, "message", "请求参数错误"));
        }
    }

    /** api.md §1.5-§1.7: open and check the request, run the route, seal the reply for the member. */
    private String secure(String path, Map<String, String> form) {
        try {
            boolean refresh = path.equals("v1/user/refresh-token");
            String token = form.get("access_token");
            Member m = refresh ? st.memberByAppId(form.get("app_id")) : st.authorize(token);
            if (m == null) {
                throw new Fail(0, "用户不存在");
            }
            String key = new String(StubCrypto.rsa(Cipher.DECRYPT_MODE, st.lemon.getPrivate(),
                    StubCrypto.unb64(form.get("encryptkey"))), StandardCharsets.US_ASCII);
            JsonObject data = new JsonParser().parse(StubCrypto.aesDecrypt(key, form.get("data"))).getAsJsonObject();
            JsonElement sign = data.remove("sign");
            // The signed text: the values in key order, empty and "null" left out, numbers as written.
            Map<String, String> p = new TreeMap<String, String>();
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            for (String value : p.values()) {
                if (!value.isEmpty() && !value.equals("null")) {
                    signed.append(value);
                }
            }
            if (sign == null || !StubCrypto.verify(signed.toString(), sign.getAsString(), m.keys.getPublic())) {
                throw new Fail(0, "签名验证失败");
            }
            for (String idKey : new String[] {"customerId", "customer_id"}) {
                if (p.containsKey(idKey) && !p.get(idKey).equals(String.valueOf(m.id))) {
                    throw new Fail(0, "用户信息不符");
                }
            }
            st.settle(m);
            Object result = route(path, p, m);
            String replyKey = StubCrypto.random(16, "abcdefghijklmnopqrstuvwxyz0123456789");
            String replyToken = refresh ? (String) ((Map<?, ?>) result).get("access_token") : token;
            String inner = gson.toJson(obj("status", 1, "message", "", "result", result,
                    "sign", StubCrypto.sign(replyKey + "_" + replyToken + "_" + m.id, st.lemon.getPrivate())));
            return gson.toJson(obj("status", 1, "message", "",
                    "encryptkey", StubCrypto.b64(StubCrypto.rsa(Cipher.ENCRYPT_MODE, m.keys.getPublic(),
                            replyKey.getBytes(StandardCharsets.US_ASCII))),
                    "data", StubCrypto.aesEncrypt(replyKey, inner)));
        } catch (Fail f) {
            return gson.toJson(obj("status", f.status, "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return gson.toJson(obj("status", 0, "message", "请求解析失败"));
        }
    }

    private Object route(String path, Map<String, String> p, Member m) throws Exception {
        switch (path) {
        case "v1/init/index": {
            if (configOff) {
                return null;
            }
            JsonObject config = st.seed.getAsJsonObject("config");
            JsonObject version = config.getAsJsonObject("version_info");
            version.addProperty("is_update", version(version.get("version").getAsString()) > version(s(p, "version")) ? 1 : 0);
            Integer seen = st.noticeSeen.get(num(p, "customer_id"));
            config.addProperty("isNewNotice", latestNotice() > (seen == null ? 0 : seen) ? 1 : 0);
            return config;
        }
        case "v1/site/info": {
            Product shown = null;
            for (Product product : st.products.values()) {
                if (shown == null || shown.complete() && !product.complete()) {
                    shown = product;
                }
            }
            JsonElement notices = st.seed.get("tidings");
            return obj("product", product(shown, true), "banner", st.seed.get("banners"),
                    "notice", notices.getAsJsonArray().size() > 0 ? notices.getAsJsonArray().get(0) : null);
        }
        case "v1/product/list": {
            List<Object> list = new ArrayList<Object>();
            for (Product product : st.products.values()) {
                list.add(product(product, false));
            }
            return page(list, num(p, "page"), 20);
        }
        case "v1/product/details":
            return product(productOf(s(p, "id")), false);
        case "v1/product/million-financial": {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : st.seed.getAsJsonArray("million_financial")) {
                if (s(p, "type").equals(e.getAsJsonObject().get("type").getAsString())) {
                    list.add(e);
                }
            }
            return page(list, num(p, "page"), num(p, "pageSize"));
        }
        case "v1/product/reservation": {
            for (JsonElement e : st.seed.getAsJsonArray("million_financial")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(s(p, "product_id"))) {
                    if (!st.reservations.add(m.id + "|" + s(p, "product_id"))) {
                        throw new Fail(0, "您已预约过该产品");
                    }
                    return null;
                }
            }
            throw new Fail(0, "产品不存在");
        }
        case "v1/system/tidings": {
            st.noticeSeen.put(num(p, "customerId"), latestNotice());
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : st.seed.getAsJsonArray("tidings")) {
                list.add(e);
            }
            return obj("notices", page(list, num(p, "page"), num(p, "pageSize")));
        }
        case "v1/system/add-feedback":
            if (s(p, "content").trim().isEmpty()) {
                throw new Fail(0, "请输入反馈内容");
            }
            Map<String, String> item = new TreeMap<String, String>(p);
            item.put("time", StubState.now());
            st.feedback.add(item);
            return null;
        case "v1/system/verificationcode": {
            String mobile = s(p, "mobile");
            String scenario = s(p, "scenario");
            boolean exists = st.memberByMobile(mobile) != null;
            if (!mobile.matches("1\\d{10}")) {
                throw new Fail(0, "手机号格式不正确");
            } else if (!Arrays.asList("register", "forgotPwd", "findTradePwd", "modifyMobile").contains(scenario)) {
                throw new Fail(0, "验证码场景不正确");
            } else if (exists && (scenario.equals("register") || scenario.equals("modifyMobile"))) {
                throw new Fail(0, "该手机号已注册");
            } else if (!exists && (scenario.equals("forgotPwd") || scenario.equals("findTradePwd"))) {
                throw new Fail(0, "该手机号未注册");
            }
            st.sendCode(mobile, scenario, 4);
            return null;
        }
        case "v1/system/check-code":
            st.checkCode(s(p, "mobile"), s(p, "scenario"), s(p, "verifyCode"), false);
            return null;
        case "v1/user/check-mobile":
            return obj("mobile", s(p, "mobile"), "is_exist", st.memberByMobile(s(p, "mobile")) == null ? 0 : 1);
        case "v1/user/login": {
            Member user = st.memberByMobile(s(p, "mobile"));
            if (user == null || !user.password.equals(s(p, "password"))) {
                throw new Fail(0, "手机号或密码错误");
            }
            user.registrationId = s(p, "registration_id");
            return login(user);
        }
        case "v1/user/logout": {
            StubState.Token t = st.tokens.get(p.containsKey("access-token") ? p.get("access-token") : s(p, "access_token"));
            if (t != null) {
                t.revoked = true;
            }
            return null;
        }
        case "v1/user/register":
            return register(p);
        case "v1/user/forgot-password": {
            Member user = st.memberByMobile(s(p, "mobile"));
            if (user == null) {
                throw new Fail(0, "该手机号未注册");
            }
            String password = password(s(p, "newPassword"));
            st.checkCode(user.mobile, "forgotPwd", s(p, "verifyCode"), true);
            user.password = password;
            return login(user);
        }
        case "v1/user/refresh-token": {
            String[] pair = new String(StubCrypto.rsa(Cipher.DECRYPT_MODE, st.lemon.getPrivate(),
                    StubCrypto.unb64(s(p, "refreshToken"))), StandardCharsets.UTF_8).split("\\|", 2);
            if (pair.length < 2 || !pair[0].equals(m.mobile) || !pair[1].equals(m.password)) {
                throw new Fail(0, "登录信息已失效，请重新登录");
            }
            return obj("access_token", st.issueToken(m, false), "expires_in", StubState.EXPIRES_IN,
                    "user_private_key", StubCrypto.pem(m.keys.getPrivate()),
                    "lemon_public_key", StubCrypto.pem(st.lemon.getPublic()));
        }
        case "v1/user/modify-password":
            if (!m.password.equals(s(p, "oldPassword"))) {
                throw new Fail(0, "原登录密码错误");
            }
            m.password = password(s(p, "newPassword"));
            return null;
        case "v1/user/info":
            return member(m);
        case "v1/user/update-avatar": {
            Member user = st.authorize(s(p, "access_token"));
            if (num(p, "customerId") != user.id) {
                throw new Fail(0, "用户信息不符");
            }
            // The image comes as a file part; each upload is kept under a new address.
            byte[] image = StubCrypto.unb64(s(p, "avatar"));
            if (image.length > 0) {
                user.avatar = "avatar/" + user.id + "-" + st.nextId();
                st.avatars.put(user.avatar, image);
                user.avatar = base + user.avatar;
            }
            return member(user);
        }
        case "v1/user/set-trade-password":
            if (m.tradePassword != null) {
                throw new Fail(0, "交易密码已设置");
            }
            m.tradePassword = tradePassword(s(p, "password"));
            m.tradeWrong = 0;
            return member(m);
        case "v1/user/validate-trade-password": {
            if (m.tradePassword == null) {
                throw new Fail(0, "请先设置交易密码");
            }
            int validate = 1;
            try {
                st.checkTradePassword(m, s(p, "oldPassword"));
            } catch (Fail f) {
                if (f.status != 0) {
                    throw f;
                }
                validate = 0;
            }
            Map<String, Object> json = member(m);
            json.put("validate", validate);
            return json;
        }
        case "v1/user/update-trade-password": {
            String password = tradePassword(s(p, "password"));
            st.checkTradePassword(m, s(p, "oldPassword"));
            m.tradePassword = password;
            return member(m);
        }
        case "v1/user/validate-customer-identity": {
            Map<String, Object> json = member(m);
            json.put("validate", identity(m, s(p, "customerName"), s(p, "idcardNum")) ? 1 : 0);
            return json;
        }
        case "v1/user/find-trade-password": {
            if ((!s(p, "customerName").isEmpty() || !s(p, "idcardNum").isEmpty())
                    && !identity(m, s(p, "customerName"), s(p, "idcardNum"))) {
                throw new Fail(0, "身份信息不符");
            }
            String password = tradePassword(s(p, "password"));
            st.checkCode(m.mobile, "findTradePwd", s(p, "verifyCode"), true);
            m.tradePassword = password;
            m.tradeWrong = 0;
            return member(m);
        }
        case "v1/user/modify-mobile-step1":
            m.mobileStepPassed = m.password.equals(s(p, "password")) && m.idcard != null
                    && m.idcard.equalsIgnoreCase(s(p, "idCardNum"));
            return m.mobileStepPassed ? "1" : "0";
        case "v1/user/modify-mobile-step2": {
            String mobile = s(p, "newMobile");
            if (!m.mobileStepPassed) {
                throw new Fail(0, "请先验证身份");
            } else if (!mobile.matches("1\\d{10}") || st.memberByMobile(mobile) != null) {
                throw new Fail(0, "该手机号不可用");
            }
            st.checkCode(mobile, "modifyMobile", s(p, "verifyCode"), true);
            m.mobile = mobile;
            m.mobileStepPassed = false;
            return "1";
        }
        case "v1/pay/invoke-bind-bankcard":
            return bindCard(m, s(p, "name"), s(p, "idCardNum").toUpperCase(), s(p, "bankCardNum"));
        case "v1/pay/confirm-bind-bankcard": {
            Card card = m.pendingCard;
            if (card == null || !card.number.equals(s(p, "bankCardNum"))) {
                throw new Fail(0, "请先提交银行卡信息");
            }
            st.checkCode(m.mobile, "bindCard", s(p, "verifyCode"), true);
            m.cards.add(card);
            m.pendingCard = null;
            m.name = card.holder;
            m.idcard = card.idcard;
            return card(card);
        }
        case "v1/pay/apply-buy":
            return applyBuy(m, productOf(s(p, "productId")), amount(s(p, "amount")), s(p, "couponId"));
        case "v1/pay/apply-payment": {
            Order o = order(m, s(p, "orderSn"));
            if (o.status == 1) {
                throw new Fail(40033, "订单已支付");
            } else if (o.status != 0) {
                throw new Fail(40029, "订单已关闭");
            } else if (m.card(s(p, "bankCardNum")) == null) {
                throw new Fail(0, "银行卡未绑定");
            }
            o.payCode = st.sendCode(m.mobile, "payment", 6);
            return null;
        }
        case "v1/pay/confirm-payment":
            confirmPayment(m, order(m, s(p, "orderSn")), p);
            return obj();
        case "v1/order/query-state": {
            Order o = order(m, s(p, "orderSn"));
            return obj("order_sn", o.sn, "order_status", o.status, "msg", o.msg);
        }
        case "v1/order/close-order": {
            Order o = order(m, s(p, "orderSn"));
            if (o.status == 0) {
                o.status = 3;
                o.msg = "订单已关闭";
                st.release(o);
            }
            return null;
        }
        case "v1/user/asset": {
            List<Object> list = new ArrayList<Object>();
            for (Order o : newest(new ArrayList<Order>(st.orders.values()))) {
                if (o.member == m && o.status == 1 && o.matured == (num(p, "type") == 2)) {
                    list.add(obj("order_id", o.sn, "name", o.product.name, "purchase_amount", StubState.money(o.amount),
                            "total_money", StubState.money(o.amount), "total_asset", StubState.money(o.income()),
                            "start_date", o.start.toString(), "expire_date", o.expire.toString(),
                            "expected_year_rate", o.product.rate));
                }
            }
            return page(list, num(p, "page"), num(p, "pageSize"));
        }
        case "v1/user/purchase-product-details": {
            Order o = order(m, s(p, "orderId"));
            if (o.status != 1) {
                throw new Fail(0, "订单未支付");
            }
            return obj("product_id", o.product.id, "product_name", o.product.name, "list", Arrays.asList(
                    item("持有金额(元)", StubState.money(o.amount)), item("预期年化收益率", o.product.rate),
                    item("累计收益(元)", StubState.money(o.income())), item("起息日", o.start.toString()),
                    item("到期日", o.expire.toString()), item("订单号", o.sn),
                    item("状态", o.matured ? "已到期" : "投资中")));
        }
        case "v1/user/transaction": {
            List<Record> mine = new ArrayList<Record>();
            for (Record r : newest(st.records)) {
                if (r.member == m) {
                    mine.add(r);
                }
            }
            Map<String, List<Object>> months = new LinkedHashMap<String, List<Object>>();
            for (Object o : page(new ArrayList<Object>(mine), num(p, "page"), num(p, "pageSize"))) {
                Record r = (Record) o;
                String month = r.time.substring(0, 4) + "年" + r.time.substring(5, 7) + "月";
                if (!months.containsKey(month)) {
                    months.put(month, new ArrayList<Object>());
                }
                months.get(month).add(obj("id", r.id, "name", r.kind + " " + r.name, "money", StubState.money(r.money),
                        "buy_date", r.time.substring(0, 10), "status_desc", recordStatus(r)[1]));
            }
            return months;
        }
        case "v1/user/transaction-details":
            for (Record r : st.records) {
                if (r.member == m && String.valueOf(r.id).equals(s(p, "actionId"))) {
                    Object[] status = recordStatus(r);
                    return obj("order_id", r.order != null ? r.order.sn : String.valueOf(r.withdrawal.id),
                            "record_status", status[0], "record_status_name", status[1], "list", Arrays.asList(
                                    item("交易类型", r.kind), item("名称", r.name),
                                    item("金额(元)", StubState.money(r.money)), item("时间", r.time)));
                }
            }
            throw new Fail(0, "记录不存在");
        case "v1/user/balance-list": {
            List<Object> list = new ArrayList<Object>();
            for (Ledger l : newest(st.ledger)) {
                if (l.member == m && (s(p, "type").isEmpty() || s(p, "type").equals(l.type))) {
                    list.add(obj("id", l.id, "process_name", l.name, "amount", signed(l.amount),
                            "total_balance", StubState.money(l.balance), "date", l.time));
                }
            }
            return obj("account_list", page(list, num(p, "page"), num(p, "pageSize")),
                    "process_type", st.seed.get("process_type"));
        }
        case "v1/user/balance-detail":
            for (Ledger l : st.ledger) {
                if (l.member == m && l.id == num(p, "id")) {
                    return obj("list", Arrays.asList(item("类型", l.name), item("金额(元)", signed(l.amount)),
                            item("余额(元)", StubState.money(l.balance)), item("时间", l.time), item("说明", l.note)));
                }
            }
            throw new Fail(0, "明细不存在");
        case "v1/customer-account/surplus-withdraw-num":
            return obj("todaySurplusNum", surplus(m));
        case "v1/customer-account/withdraw":
            return withdraw(m, p);
        case "v1/customer-account/withdraw-state":
            for (Withdrawal w : st.withdrawals) {
                if (w.member == m && w.id == num(p, "withdrawId")) {
                    if (w.status == 0) {
                        // The bank pays out at once: the frozen money leaves the account.
                        w.status = 1;
                        w.arrival = LocalDate.now().toString();
                        m.frozen = m.frozen.subtract(w.money);
                    }
                    return withdrawal(w);
                }
            }
            throw new Fail(0, "提现记录不存在");
        case "v1/customer-account/coupon-list": {
            Product product = p.containsKey("productId") ? productOf(s(p, "productId")) : null;
            BigDecimal money = null;
            try {
                money = new BigDecimal(s(p, "money"));
            } catch (NumberFormatException e) {
                money = null;
            }
            boolean history = s(p, "historical").equals("1");
            List<Object> list = new ArrayList<Object>();
            for (Coupon c : newest(st.coupons)) {
                if (c.member == m && history == (c.used || c.expired())) {
                    list.add(coupon(c, product, money));
                }
            }
            if (!history) {
                m.newBonus = false;
            }
            return obj("couponList", page(list, num(p, "page"), num(p, "pageSize")));
        }
        default:
            throw new Fail(0, "接口不存在");
        }
    }

    private Object register(Map<String, String> p) throws Exception {
        String mobile = s(p, "mobile");
        Member inviter = null;
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(0, "手机号格式不正确");
        } else if (st.memberByMobile(mobile) != null) {
            throw new Fail(0, "该手机号已注册");
        } else if (!s(p, "inviteCode").isEmpty()) {
            for (Member other : st.members) {
                if (other.inviteCode.equalsIgnoreCase(s(p, "inviteCode"))) {
                    inviter = other;
                }
            }
            if (inviter == null) {
                throw new Fail(0, "邀请码不存在");
            }
        }
        String password = password(s(p, "password"));
        st.checkCode(mobile, "register", s(p, "verifyCode"), true);
        Member m = new Member();
        m.id = st.nextId();
        m.mobile = mobile;
        m.password = password;
        m.inviteCode = "LM" + m.id;
        m.inviterId = inviter == null ? 0 : inviter.id;
        m.registrationId = s(p, "registration_id");
        m.keys = StubCrypto.newKeyPair();
        st.members.add(m);
        // Starter coupons from the seed.
        for (JsonElement e : st.seed.getAsJsonArray("starter_coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.id = st.nextId();
            c.member = m;
            c.name = o.get("name").getAsString();
            c.description = o.get("description").getAsString();
            c.amount = new BigDecimal(o.get("amount").getAsString());
            c.limit = new BigDecimal(o.get("limit_amount").getAsString());
            c.start = LocalDate.now();
            c.end = c.start.plusDays(o.get("valid_days").getAsInt());
            st.coupons.add(c);
            m.newBonus = true;
        }
        return login(m);
    }

    private Object bindCard(Member m, String name, String idcard, String number) throws Exception {
        if (name.length() < 2 || name.length() > 20) {
            throw new Fail(0, "姓名2-20个汉字");
        } else if (!idcard.matches("\\d{15}|\\d{17}[\\dX]")) {
            throw new Fail(0, "请输入正确的身份证");
        } else if (!number.matches("\\d{12,19}")) {
            throw new Fail(0, "请输入正确的银行卡号");
        } else if (m.card(number) != null) {
            throw new Fail(40040, "该银行卡已绑定");
        } else if (m.idcard != null && (!m.idcard.equals(idcard) || !m.name.equals(name))) {
            throw new Fail(40040, "持卡人须与已认证的身份一致");
        }
        for (Member other : st.members) {
            if (other != m && (other.card(number) != null || idcard.equals(other.idcard))) {
                throw new Fail(40040, "该银行卡或身份证已被其他账户绑定");
            }
        }
        Card card = new Card();
        card.number = number;
        card.holder = name;
        card.idcard = idcard;
        for (JsonElement e : st.seed.getAsJsonArray("banks")) {
            if (card.bank == null && number.startsWith(e.getAsJsonObject().get("prefix").getAsString())) {
                card.bank = e.getAsJsonObject();
            }
        }
        m.pendingCard = card;
        st.sendCode(m.mobile, "bindCard", 6);
        return card(card);
    }

    private Object applyBuy(Member m, Product product, BigDecimal amount, String couponId) {
        BigDecimal min = new BigDecimal(product.min);
        BigDecimal step = new BigDecimal(product.step);
        if (product.complete()) {
            throw new Fail(0, "该产品已售罄");
        } else if (product.buyType.equals("1") && !m.newUser) {
            throw new Fail(0, "抱歉，该产品为首次购买理财产品的用户专享！");
        } else if (amount.compareTo(min) < 0) {
            throw new Fail(0, "该产品的起投金额为" + product.min + "元");
        } else if (step.signum() > 0 && amount.subtract(min).remainder(step).signum() != 0) {
            throw new Fail(0, "该产品的起投金额为" + product.min + "元，每" + product.step + "元累加");
        } else if (product.maxInvestment > 0 && amount.compareTo(BigDecimal.valueOf(product.maxInvestment)) > 0) {
            throw new Fail(0, "投资金额不可超过限购金额" + product.maxInvestment + "元");
        } else if (amount.compareTo(product.residual()) > 0) {
            throw new Fail(0, "投资金额不可超过剩余可投金额");
        }
        Coupon coupon = null;
        if (!couponId.isEmpty()) {
            for (Coupon c : st.coupons) {
                if (c.member == m && String.valueOf(c.id).equals(couponId)) {
                    coupon = c;
                }
            }
            if (coupon == null || coupon.used || coupon.expired() || coupon.heldBy != null) {
                throw new Fail(0, "优惠券不可用");
            } else if (coupon.limit.compareTo(amount) > 0 || product.buyType.equals("1")) {
                throw new Fail(0, "当前项目不可使用该优惠券");
            }
        }
        Order o = new Order();
        o.sn = "P" + LocalDate.now().toString().replace("-", "") + st.nextId();
        o.member = m;
        o.product = product;
        o.amount = amount;
        o.coupon = coupon;
        o.pay = coupon == null ? amount : amount.subtract(coupon.amount).max(BigDecimal.ZERO);
        o.time = StubState.now();
        st.orders.put(o.sn, o);
        product.sold = product.sold.add(amount);
        if (coupon != null) {
            coupon.heldBy = o;
        }
        if (o.pay.signum() == 0) {
            st.markPaid(o);
        }
        return obj("order_sn", o.sn, "order_status", o.status, "msg", o.msg);
    }

    /** payId 1 pays from the balance with the trade password, 2 by card through the bank stand-in. */
    private void confirmPayment(Member m, Order o, Map<String, String> p) {
        if (o.status == 1) {
            throw new Fail(0, "订单已支付");
        } else if (o.status != 0) {
            throw new Fail(40029, "订单已关闭");
        }
        if (s(p, "payId").equals("1")) {
            st.checkTradePassword(m, s(p, "tradePassword"));
            if (o.pay.compareTo(m.money) > 0) {
                throw new Fail(0, "余额不足");
            }
            m.money = m.money.subtract(o.pay);
            st.addLedger(m, "1", o.pay.negate(), "购买" + o.product.name + "，订单" + o.sn);
            st.markPaid(o);
        } else if (s(p, "payId").equals("2")) {
            if (m.card(s(p, "bankCardNum")) == null) {
                throw new Fail(0, "银行卡未绑定");
            } else if (o.payCode == null || !o.payCode.equals(s(p, "verifyCode"))) {
                throw new Fail(600116, "验证码错误");
            }
            o.payCode = null;
            if (st.bankPays) {
                st.markPaid(o);
            } else {
                o.status = 2;
                o.msg = "银行卡扣款未成功，请稍后重试";
                st.release(o);
            }
        } else {
            throw new Fail(0, "支付方式不正确");
        }
    }

    private Object withdraw(Member m, Map<String, String> p) {
        st.checkTradePassword(m, s(p, "tradePassword"));
        Card card = m.card(s(p, "bankCardNum"));
        BigDecimal money = amount(s(p, "money"));
        if (surplus(m) <= 0) {
            throw new Fail(0, "每日余额提现次数最多" + StubState.WITHDRAWALS_PER_DAY + "次");
        } else if (card == null) {
            throw new Fail(0, "银行卡未绑定");
        } else if (money.compareTo(m.money) > 0) {
            throw new Fail(0, "余额不足，请修改提现金额");
        }
        Withdrawal w = new Withdrawal();
        w.id = st.nextId();
        w.member = m;
        w.money = money;
        w.card = card;
        w.time = StubState.now();
        st.withdrawals.add(w);
        m.money = m.money.subtract(money);
        m.frozen = m.frozen.add(money);
        m.withdrawals.put(LocalDate.now(), m.withdrawals.getOrDefault(LocalDate.now(), 0) + 1);
        String to = card.bank.get("bank_name").getAsString() + "(尾号" + card.number.substring(card.number.length() - 4) + ")";
        st.addLedger(m, "2", money.negate(), "提现至" + to);
        st.addRecord(m, "提现", to, money).withdrawal = w;
        return withdrawal(w);
    }

    private Map<String, Object> member(Member m) {
        st.settle(m);
        BigDecimal invested = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        BigDecimal yesterday = BigDecimal.ZERO;
        LocalDate day = LocalDate.now().minusDays(1);
        for (Order o : st.orders.values()) {
            if (o.member == m && o.status == 1) {
                profit = profit.add(o.income());
                if (!o.matured) {
                    invested = invested.add(o.amount).add(o.income());
                }
                if (!day.isBefore(o.start) && day.isBefore(o.expire)) {
                    yesterday = yesterday.add(o.dayIncome());
                }
            }
        }
        List<Object> cards = new ArrayList<Object>();
        for (Card c : m.cards) {
            cards.add(card(c));
        }
        int bonus = 0;
        for (Coupon c : st.coupons) {
            if (c.member == m && !c.used && !c.expired()) {
                bonus++;
            }
        }
        return obj("customer_id", m.id, "mobile", m.mobile, "customer_name", m.name, "idcard_num", m.idcard,
                "avatar", m.avatar, "total_money", StubState.money(m.money.add(m.frozen).add(invested)),
                "customer_money", StubState.money(m.money), "frozen_money", StubState.money(m.frozen),
                "yesterday_profit", StubState.money(yesterday), "total_profit", StubState.money(profit),
                "is_exist", 1, "is_set_trade_password", m.tradePassword == null ? 0 : 1,
                "validate", m.idcard == null ? 0 : 1, "bind_bank_card", cards, "todaySurplusNum", surplus(m),
                "bonusCount", String.valueOf(bonus), "isNewBouns", m.newBonus ? 1 : 0, "isNewUser", m.newUser ? 1 : 0,
                "share_info", st.seed.getAsJsonObject("config").get("share_info"),
                "invite_url", base + "page/invite?code=" + m.inviteCode, "invite_code", m.inviteCode);
    }

    /** The full member plus a new session: token, expiry and the key halves the app holds (api.md §1.7). */
    private Map<String, Object> login(Member m) {
        Map<String, Object> json = member(m);
        json.put("access_token", st.issueToken(m, true));
        json.put("expires_in", StubState.EXPIRES_IN);
        json.put("user_private_key", StubCrypto.pem(m.keys.getPrivate()));
        json.put("lemon_public_key", StubCrypto.pem(st.lemon.getPublic()));
        return json;
    }

    /** A product as the screens read it; home = the site/info card, whose list is [days, yuan, buyers]. */
    private Map<String, Object> product(Product p, boolean home) {
        LocalDate start = p.start();
        LocalDate expire = start.plusDays(p.termDays);
        List<Object> details = new ArrayList<Object>(Arrays.asList(item("起息日", start.toString()),
                item("到期日", expire.toString())));
        for (JsonElement e : p.detailList) {
            details.add(e);
        }
        return obj("id", p.id, "name", p.name, "expected_year_rate", p.rate, "invest_term", p.termDays + "天",
                "invest_term_for_calculate", String.valueOf(p.termDays), "min_buy_amount", p.min,
                "incremental_amount", p.step, "residual_amount", StubState.money(p.residual().max(BigDecimal.ZERO)),
                "max_investment", p.maxInvestment, "start_date", start.toString(), "expire_date", expire.toString(),
                "buy_type", p.buyType, "selling_point", p.sellingPoint, "is_complete", p.complete(),
                "buy_num", String.valueOf(p.buyers), "detail_list", details, "basic_desc", p.basicDesc,
                "list", home ? Arrays.asList(item("投资期限", String.valueOf(p.termDays)), item("起投金额", p.min),
                        item("购买人数", String.valueOf(p.buyers)))
                        : Arrays.asList(item("预期年化收益", p.rate), item("投资期限", p.termDays + "天"),
                        item("起投金额", p.min + "元")));
    }

    private Map<String, Object> card(Card c) {
        return obj("bank_card", c.number, "bank_name", c.bank.get("bank_name"), "card_type", c.bank.get("card_type"),
                "logo", c.bank.get("logo"), "single_limit", c.bank.get("single_limit"),
                "day_limit", c.bank.get("day_limit"), "customer_name", c.holder);
    }

    /** available: usable now, and for a purchase when the amount reaches its limit and the product takes coupons. */
    private Map<String, Object> coupon(Coupon c, Product product, BigDecimal money) {
        boolean available = !c.used && !c.expired() && c.heldBy == null && (product == null
                || !product.buyType.equals("1") && money != null && c.limit.compareTo(money) <= 0);
        return obj("id", c.id, "name", c.name, "description", c.description, "amount", StubState.money(c.amount),
                "limit_amount", c.limit.toPlainString(), "start_time", c.start.toString(), "end_time", c.end.toString(),
                "is_use", c.used ? 1 : 0, "available", available ? 1 : 0);
    }

    private Map<String, Object> withdrawal(Withdrawal w) {
        return obj("withdraw_id", w.id, "status", w.status, "msg", w.status == 1 ? "提现成功" : "提现处理中",
                "arrivalDate", w.arrival);
    }

    /** record_status (1 success, 2 in progress) and its text. */
    private static Object[] recordStatus(Record r) {
        if (r.withdrawal != null) {
            return r.withdrawal.status == 1 ? new Object[] {1, "提现成功"} : new Object[] {2, "提现处理中"};
        }
        return new Object[] {1, r.kind.equals("申购") ? "申购成功" : "已回款"};
    }

    private Product productOf(String id) {
        Product product = st.products.get(toInt(id));
        if (product == null) {
            throw new Fail(0, "产品不存在");
        }
        return product;
    }

    private Order order(Member m, String sn) {
        Order o = st.orders.get(sn);
        if (o == null || o.member != m) {
            throw new Fail(0, "订单不存在");
        }
        return o;
    }

    private int surplus(Member m) {
        return StubState.WITHDRAWALS_PER_DAY - m.withdrawals.getOrDefault(LocalDate.now(), 0);
    }

    private int latestNotice() {
        int latest = 0;
        for (JsonElement e : st.seed.getAsJsonArray("tidings")) {
            latest = Math.max(latest, e.getAsJsonObject().get("id").getAsInt());
        }
        return latest;
    }

    private static boolean identity(Member m, String name, String idcard) {
        return m.idcard != null && m.name.equals(name) && m.idcard.equalsIgnoreCase(idcard);
    }

    private static String password(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail(0, "密码须为6-20位");
        }
        return password;
    }

    private static String tradePassword(String password) {
        if (!password.matches("\\d{6}")) {
            throw new Fail(0, "交易密码须为6位数字");
        }
        return password;
    }

    /** A positive amount with at most 2 decimals. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            if (amount.signum() > 0 && amount.scale() <= 2) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // falls through to the refusal
        }
        throw new Fail(0, "请输入正确的金额");
    }

    private static String signed(BigDecimal amount) {
        return (amount.signum() < 0 ? "-" : "+") + StubState.money(amount.abs());
    }

    /** "1.1" → 11: the server compares versions with the dots dropped. */
    private static long version(String text) {
        try {
            return Long.parseLong(text.replace(".", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One page (1-based) of list; size 0 or less means 20. */
    private static List<Object> page(List<Object> list, int page, int size) {
        int n = size > 0 ? size : 20;
        int from = Math.max(0, (Math.max(page, 1) - 1) * n);
        return new ArrayList<Object>(list.subList(Math.min(from, list.size()), Math.min(from + n, list.size())));
    }

    private static <T> List<T> newest(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static Map<String, Object> item(String desc, String value) {
        return obj("desc", desc, "value", value);
    }

    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String s(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static int num(Map<String, String> p, String key) {
        return toInt(s(p, key));
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
