// Stand-in for the SDK server's pay service (orders, pay sign, scan orders, agreement, points):
// keeps orders in memory; an order stays unpaid until a test calls markPaid.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayHandler implements SdkServer.Handler {
    public static final int STATUS_UNPAID = 0;
    public static final int STATUS_PAID = 1;
    private static final long DEFAULT_AGREEMENT_CAP = 20000L;

    /** the WeChat Pay merchant account that the server signs for */
    static final String WECHAT_MCH_ID = "1230000109";

    static class Order {
        final String orderNo;
        final String uid;
        final int payType;
        final int totalFee;
        final String productId;
        volatile int status = STATUS_UNPAID;
        volatile boolean delivered;

        Order(String orderNo, String uid, int payType, int totalFee, String productId) {
            this.orderNo = orderNo;
            this.uid = uid;
            this.payType = payType;
            this.totalFee = totalFee;
            this.productId = productId;
        }
    }

    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final Map<String, Integer> POINTS = new ConcurrentHashMap<>();
    private static final Map<String, Long> AGREEMENTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1);
    /** How long a scan code is valid, in milliseconds. */
    public static volatile long scanTtlMs = 120_000L;
    /** When set, the pay sign answers this apply type instead of the one the request asks for. */
    public static volatile String forcedApplyType;
    /** When set, the pay sign answers success with no data. */
    public static volatile boolean signWithoutData;

    public static synchronized void reset() {
        ORDERS.clear();
        POINTS.clear();
        AGREEMENTS.clear();
        scanTtlMs = 120_000L;
        forcedApplyType = null;
        signWithoutData = false;
    }

    /** A test's own call: the order is paid. */
    public static synchronized void markPaid(String orderNo) {
        ORDERS.get(orderNo).status = STATUS_PAID;
    }

    public static void setPoints(String uid, int points) {
        POINTS.put(uid, points);
    }

    /** The user's points, which the login answer carries. */
    static int points(long uid) {
        return POINTS.getOrDefault(String.valueOf(uid), 0);
    }

    public static void signAgreement(String uid, long cap) {
        AGREEMENTS.put(uid, cap);
    }

    /** The newest order's number, or null. */
    public static synchronized String lastOrderNo() {
        String last = null;
        for (String orderNo : ORDERS.keySet()) {
            last = orderNo;
        }
        return last;
    }

    public static synchronized int orderCount() {
        return ORDERS.size();
    }

    public static synchronized boolean isDelivered(String orderNo) {
        return ORDERS.get(orderNo).delivered;
    }

    @Override
    public String handle(String path, Map<String, String> params) throws Exception {
        synchronized (PayHandler.class) {
            return answer(path, params);
        }
    }

    private static String answer(String path, Map<String, String> params) throws Exception {
        String uid = params.get("app_uid");
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "sign":
                return sign(uid, params);
            case "scan_order": {
                Order order = newOrder(uid, params);
                return SdkServer.ok(new JSONObject().put("order_no", order.orderNo)
                        .put("qr_code", "scan-pay:" + order.orderNo + "?fee=" + order.totalFee)
                        .put("ttl", scanTtlMs));
            }
            case "query_order": {
                Order order = ORDERS.get(params.get("order_no"));
                return order == null ? SdkServer.error(50000004, "no such order")
                        : SdkServer.ok(new JSONObject().put("status", order.status));
            }
            case "query_agreement": {
                Long cap = AGREEMENTS.get(String.valueOf(uid));
                return SdkServer.ok(new JSONObject().put("status", cap == null ? "UNSIGNED" : "SIGNED")
                        .put("amount", cap == null ? DEFAULT_AGREEMENT_CAP : cap));
            }
            case "virtual_pay": {
                int fee = Integer.parseInt(params.get("total_fee"));
                int points = POINTS.getOrDefault(String.valueOf(uid), 0);
                if (points < fee) {
                    return SdkServer.error(50000010, "not enough points");
                }
                POINTS.put(uid, points - fee);
                Order order = newOrder(uid, params);
                order.status = STATUS_PAID;
                return SdkServer.ok(new JSONObject().put("order_no", order.orderNo));
            }
            case "query_lilith_points":
                return SdkServer.ok(new JSONObject().put("result", "success")
                        .put("rest_points", POINTS.getOrDefault(String.valueOf(uid), 0)));
            case "unhandled_orders": {
                JSONArray orders = new JSONArray();
                for (Order order : ORDERS.values()) {
                    if (order.uid.equals(uid) && order.status == STATUS_PAID && !order.delivered) {
                        orders.put(new JSONObject().put("order_no", order.orderNo)
                                .put("product_id", order.productId).put("price", order.totalFee));
                    }
                }
                return SdkServer.ok(new JSONObject().put("orders", orders));
            }
            case "consume_orders": {
                int consumed = 0;
                for (String orderNo : params.get("order_nos").split(",")) {
                    Order order = ORDERS.get(orderNo);
                    if (order != null && order.uid.equals(uid) && order.status == STATUS_PAID && !order.delivered) {
                        order.delivered = true;
                        consumed++;
                    }
                }
                return SdkServer.ok(new JSONObject().put("consumed", consumed));
            }
            default:
                return SdkServer.error(404, "no pay api " + path);
        }
    }

    private static Order newOrder(String uid, Map<String, String> params) {
        String orderNo = "P" + NEXT_ORDER.getAndIncrement();
        String goodsId = params.get("open_goods_id");
        Order order = new Order(orderNo, String.valueOf(uid), Integer.parseInt(params.get("pay_type")),
                Integer.parseInt(params.get("total_fee")),
                goodsId == null || goodsId.isEmpty() ? params.get("subject") : goodsId);
        ORDERS.put(orderNo, order);
        return order;
    }

    /**
     * Signs an app pay: the channel's order string carries the request's amount and goods and a
     * SHA-256 signature of them.
     */
    private static String sign(String uid, Map<String, String> params) throws Exception {
        Order order = newOrder(uid, params);
        if (signWithoutData) {
            return SdkServer.ok(null);
        }
        String applyType = forcedApplyType;
        if (applyType == null) {
            applyType = !"1".equals(params.get("is_agreement_sign")) ? "normal"
                    : AGREEMENTS.containsKey(String.valueOf(uid)) ? "agreement_pay_already" : "agreement_sign";
        }
        String content = "out_trade_no=" + order.orderNo + "&total_fee=" + order.totalFee
                + "&subject=" + params.get("subject") + "&body=" + params.get("body")
                + "&currency=" + params.get("currency") + "&trade_type=" + params.get("trade_type");
        String sign = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8))));
        JSONObject payParams = new JSONObject().put("apply_type", applyType)
                .put("order", content + "&sign_type=SHA256&sign=" + sign);
        if (order.payType == 1) {
            // WeChat's app pay parameters for its PayReq, signed the same way
            String wx = "partnerid=" + WECHAT_MCH_ID + "&prepayid=wx" + order.orderNo + "&noncestr="
                    + Long.toHexString(System.nanoTime()) + "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign=WXPay";
            for (String pair : wx.split("&")) {
                payParams.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            payParams.put("sign", String.format("%064x", new BigInteger(1,
                    MessageDigest.getInstance("SHA-256").digest(wx.getBytes(StandardCharsets.UTF_8)))));
        }
        return SdkServer.ok(new JSONObject().put("order_no", order.orderNo).put("pay_params", payParams.toString()));
    }
}
