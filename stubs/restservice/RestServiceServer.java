/*
 * Stand-in for the app's REST server (androidgps/RestserviceAPI), which can't be had here. A small
 * HTTP server on 127.0.0.1 that does the server's work over its own data (data.json beside this
 * file: parents with their students, attendance rows per RFID). Its SMS gateway is a line on
 * standard output, kept per number for lastSms(). Point the app at it with the system property
 * api.base = baseUrl().
 */
package restservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class RestServiceServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "restservice", "data.json");
    private static final String API = "/androidgps/RestserviceAPI/";
    private static final String IMAGES = "/images/";

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, String> fcmTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public RestServiceServer(JSONObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static JSONObject load(Path path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
    }

    /** Starts on the port given (none: a free one) over data.json. */
    public static void main(String[] args) throws Exception {
        RestServiceServer server = new RestServiceServer(load(DEFAULT_DATA), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("api.base=" + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS this server sent to that number, or null. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    /** The push token last registered for that student's RFID, or null. */
    public synchronized String fcmToken(String rfid) {
        return fcmTokens.get(rfid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(IMAGES)) {
                send(exchange, 200, "image/png", placeholderImage());
                return;
            }
            if (!path.startsWith(API)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] parts = path.substring(API.length()).split("/");
            Map<String, String> params = formParams(exchange);
            JSONObject body;
            synchronized (this) {
                body = answer(parts, params);
            }
            if (body == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | ParseException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String[] parts, Map<String, String> p) throws JSONException, ParseException {
        String mobile = p.get("mobile");
        JSONObject parent = mobile == null ? null : parent(mobile);
        switch (parts[0]) {
            case "userRegistration":
                return result("userRegisResult", sendOtp(parent), "StatusText", "Mobile number is not registered.");
            case "sendOtpForgotPwd":
                return result("forgotPwdOTPResult", sendOtp(parent), "StatusText", "Mobile number is not registered.");
            case "verifyOTP":
                return result("verifyOTPResult", otpMatches(mobile, p.get("otp")), "StatusText", "Invalid OTP.");
            case "setPassword":
                if (parent == null || !otpMatches(mobile, p.get("otp"))) {
                    return result("setPassword", false, "StatusText", "Invalid OTP.");
                }
                otps.remove(mobile);
                parent.put("password", p.get("password"));
                return result("setPassword", true, "StatusText", "Password saved.");
            case "getPassword":
                if (parent == null || !otpMatches(mobile, p.get("otp"))) {
                    return result("GetPasswordResult", false, "StatusText", "Invalid OTP.");
                }
                otps.remove(mobile);
                if (parent.getString("password").isEmpty()) {
                    return result("GetPasswordResult", false, "StatusText", "No password is set for this number. Please sign up.");
                }
                sendSms(mobile, "Your School Bus password is " + parent.getString("password"));
                return result("GetPasswordResult", true, "StatusText", "Your password has been sent to your registered mobile number.");
            case "login":
                if (!passwordMatches(parent, p.get("password"))) {
                    return result("LoginResult", false, "StatusMessgae", "Invalid mobile number or password.");
                }
                JSONArray students = new JSONArray();
                for (int i = 0; i < parent.getJSONArray("students").length(); i++) {
                    JSONObject student = new JSONObject(parent.getJSONArray("students").getJSONObject(i).toString());
                    student.put("user_image", baseUrl() + IMAGES + student.getString("user_image"));
                    students.put(student);
                }
                return result("LoginResult", true, "StatusMessgae", "Login successful.", students);
            case "changePassword":
                if (!passwordMatches(parent, p.get("oldpassword"))) {
                    return result("ChangePasswordResult", false, "StatusMessgae", "Current password is not correct.");
                }
                parent.put("password", p.get("newpassword"));
                return result("ChangePasswordResult", true, "StatusMessgae", "Password changed.");
            case "insertFcmToken":
                if (student(parent, p.get("rfid"), p.get("orgid")) == null) {
                    return result("InsertFcmResult", false, "StatusText", "Student not found.");
                }
                fcmTokens.put(p.get("rfid"), p.get("fcmtoken"));
                return result("InsertFcmResult", true, "StatusText", "Token saved.");
            case "attendance":
                return attendance(parts);
            case "attendanceDaily":
                return attendanceDaily(parts);
            case "attendancebydates":
                return attendanceByDates(p);
            default:
                return null;
        }
    }

    private JSONObject attendance(String[] parts) throws JSONException {
        JSONArray rows = parts.length == 3 ? rows(parts[1], parts[2]) : new JSONArray();
        if (rows.length() == 0) {
            return result("attendanceResult", false, "StatusText", "No attendance found.");
        }
        int present = 0;
        for (int i = 0; i < rows.length(); i++) {
            if ("present".equalsIgnoreCase(rows.getJSONObject(i).getString("attendance"))) {
                present++;
            }
        }
        JSONObject summary = new JSONObject()
                .put("working_days", String.valueOf(rows.length()))
                .put("present_days", String.valueOf(present))
                .put("percentage", String.format(Locale.US, "%.2f%%", present * 100f / rows.length()));
        return result("attendanceResult", true, "StatusText", "Attendance found.", new JSONArray().put(summary));
    }

    private JSONObject attendanceDaily(String[] parts) throws JSONException {
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        JSONArray rows = parts.length == 3 ? rows(parts[1], parts[2]) : new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (today.equals(row.getString("date"))) {
                JSONObject times = new JSONObject().put("login", row.getString("login")).put("logout", row.getString("logout"));
                return result("attendanceDailyResult", true, "StatusMessgae", "Attendance found.", new JSONArray().put(times));
            }
        }
        return result("attendanceDailyResult", false, "StatusMessgae", "No attendance for today.");
    }

    private JSONObject attendanceByDates(Map<String, String> p) throws JSONException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date from = format.parse(p.get("fromdate"));
        Date to = format.parse(p.get("todate"));
        JSONArray rows = rows(p.get("orgid"), p.get("rfid"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            Date date = format.parse(rows.getJSONObject(i).getString("date"));
            if (!date.before(from) && !date.after(to)) {
                found.put(rows.getJSONObject(i));
            }
        }
        if (found.length() == 0) {
            return result("attendanceDailyResult", false, "StatusMessgae", "No attendance between these dates.");
        }
        return result("attendanceDailyResult", true, "StatusMessgae", "Attendance found.", found);
    }

    /** That student's attendance rows, or none when no parent has a student with that RFID and org. */
    private JSONArray rows(String orgid, String rfid) throws JSONException {
        JSONArray parents = data.getJSONArray("parents");
        for (int i = 0; i < parents.length(); i++) {
            if (student(parents.getJSONObject(i), rfid, orgid) != null) {
                JSONArray rows = data.getJSONObject("attendance").optJSONArray(rfid);
                return rows == null ? new JSONArray() : rows;
            }
        }
        return new JSONArray();
    }

    private JSONObject parent(String mobile) throws JSONException {
        JSONArray parents = data.getJSONArray("parents");
        for (int i = 0; i < parents.length(); i++) {
            if (parents.getJSONObject(i).getString("mobile").equals(mobile)) {
                return parents.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject student(JSONObject parent, String rfid, String orgid) throws JSONException {
        if (parent == null) {
            return null;
        }
        JSONArray students = parent.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (student.getString("rfid").equals(rfid) && student.getString("orgid").equals(orgid)) {
                return student;
            }
        }
        return null;
    }

    private boolean passwordMatches(JSONObject parent, String password) throws JSONException {
        return parent != null && !parent.getString("password").isEmpty() && parent.getString("password").equals(password);
    }

    private boolean sendOtp(JSONObject parent) throws JSONException {
        if (parent == null) {
            return false;
        }
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(parent.getString("mobile"), otp);
        sendSms(parent.getString("mobile"), "Your School Bus OTP is " + otp);
        return true;
    }

    private boolean otpMatches(String mobile, String otp) {
        return otp != null && otp.equals(otps.get(mobile));
    }

    private void sendSms(String mobile, String text) {
        sms.put(mobile, text);
        System.out.println("SMS to " + mobile + ": " + text);
    }

    private static JSONObject result(String envelope, boolean ok, String textKey, String text) throws JSONException {
        return result(envelope, ok, textKey, text, null);
    }

    /** The app's envelope: {envelope: {StatusCode, textKey: text, Data}}, its codes as strings. */
    private static JSONObject result(String envelope, boolean ok, String textKey, String text, JSONArray data) throws JSONException {
        JSONObject status = new JSONObject().put("StatusCode", ok ? "200" : "204").put(textKey, text);
        return new JSONObject().put(envelope, data == null ? status : status.put("Data", data));
    }

    private static Map<String, String> formParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x9E9E9E));
        graphics.fillRect(0, 0, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
