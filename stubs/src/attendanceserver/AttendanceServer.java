// Stand-in for the attendance app's REST server, for tests and local runs; it is not the real server.
package attendanceserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.*;
import java.time.temporal.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the 16 endpoints of RetroInterface under /api/ApplicationApi/ from in-memory data loaded
 * from a seed file, plus a fake Play Store page for the app's version check. Dates are kept as
 * yyyy-MM-dd strings, times as HH:mm:ss.
 */
public class AttendanceServer {
    // ---- data, public so tests can read what was recorded ----
    public static class Company { public int id; public String name; }
    public static class Slot { public int id; public String inTime, outTime; }
    public static class Department { public int id; public String name; public List<Slot> slots = new ArrayList<>(); }
    public static class User {
        public int id, departmentId;
        public String username, password, firstName, lastName, address, weekOffDay, token;
        public boolean varientTime;
    }
    public static class LeaveType { public int id, total; public String name; }
    public static class LeaveRequest { public int id, userId, leaveTypeId; public String fromDate, toDate, reason, status; }
    public static class WeekoffRequest { public int id, userId; public String weekoffDate, weekoffTransferDate, reason, status; }
    /** One capture: the IN or OUT of an attendance punch, or a movement punch. */
    public static class Event { public int userId; public String date, time, photo, address, reason; public double latitude, longitude; }
    /** One attendance record: a slot (0 for variant-time users) on a date, with its IN and OUT captures. */
    public static class Punch { public int id, userId, slotId; public String date, inTime = "", outTime = ""; public Event in, out; }

    /** Shape of the seed file. */
    static class Seed {
        Company company; String latestVersion;
        List<Department> departments; List<User> users; List<String> holidays; List<LeaveType> leaveTypes;
        List<LeaveRequest> leaveRequests; List<WeekoffRequest> weekoffRequests;
    }

    public Company company = new Company();
    public final Map<Integer, Department> departments = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Set<String> holidays = new TreeSet<>();
    public final Map<Integer, LeaveType> leaveTypes = new LinkedHashMap<>();
    public final List<LeaveRequest> leaveRequests = new ArrayList<>();
    public final List<WeekoffRequest> weekoffRequests = new ArrayList<>();
    public final List<Punch> punches = new ArrayList<>();
    public final List<Event> movements = new ArrayList<>();
    public String latestVersion = "";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    // Endpoints whose responseData is a string (CommonResponse); GetUserDetails has an object, the rest arrays.
    static final Set<String> STRING_DATA = Set.of("ApiVerifyLogin", "UpdateUserToken", "ChangePassword", "ForgotPassword",
            "SaveMovementPunch", "RequestUserWeekoff", "CancelUserWeekoffRequest", "UserLeaveRequest", "CancelUserLeaveRequest");
    static final SecureRandom RND = new SecureRandom();

    private HttpServer http;
    private int nextId = 1;
    private Map<String, String> q; // parameters of the request being handled (handlers are synchronized)

    /** A refused request: answered as FAILED with this message. */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    public static AttendanceServer start(int port, File seed) throws IOException {
        AttendanceServer s = new AttendanceServer();
        s.load(seed);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/api/ApplicationApi/", s::api);
        s.http.createContext("/store/apps/details", s::store);
        s.http.start();
        return s;
    }

    public synchronized void load(File seed) throws IOException {
        Seed s;
        try (Reader r = new InputStreamReader(new FileInputStream(seed), UTF_8)) {
            s = GSON.fromJson(r, Seed.class);
        } catch (JsonParseException e) {
            throw new IOException("Bad seed file " + seed + ": " + e.getMessage(), e);
        }
        company = s.company != null ? s.company : new Company();
        latestVersion = s.latestVersion != null ? s.latestVersion : "";
        departments.clear(); users.clear(); holidays.clear(); leaveTypes.clear();
        leaveRequests.clear(); weekoffRequests.clear(); punches.clear(); movements.clear();
        for (Department d : nz(s.departments)) departments.put(d.id, d);
        for (User u : nz(s.users)) users.put(u.id, u);
        for (LeaveType t : nz(s.leaveTypes)) leaveTypes.put(t.id, t);
        holidays.addAll(nz(s.holidays));
        leaveRequests.addAll(nz(s.leaveRequests));
        weekoffRequests.addAll(nz(s.weekoffRequests));
        // new records get ids above every seeded one
        nextId = 1;
        for (LeaveRequest r : leaveRequests) nextId = Math.max(nextId, r.id + 1);
        for (WeekoffRequest r : weekoffRequests) nextId = Math.max(nextId, r.id + 1);
    }

    public String apiUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/ApplicationApi/"; }

    public String storeUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/store/apps/details?id=com.dalralia.attendancesystem&hl=en";
    }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java attendanceserver.AttendanceServer <port> <seed.json>");
            System.exit(2);
        }
        AttendanceServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("API:   " + s.apiUrl());
        System.out.println("Store: " + s.storeUrl());
    }

    // ---- HTTP ----

    private synchronized void api(HttpExchange ex) throws IOException {
        String ep = ex.getRequestURI().getPath().replaceAll(".*/", "");
        q = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery());
        parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        Map<String, Object> r;
        try {
            r = call(ep);
        } catch (RuntimeException e) { // Fail, or bad data: answer FAILED with data of the endpoint's type
            Object empty = STRING_DATA.contains(ep) ? "" : ep.equals("GetUserDetails") ? null : new ArrayList<>();
            r = m("responseID", 0, "responseCode", "FAILED", "responseMessage",
                    e instanceof Fail ? e.getMessage() : "Server error: " + e, "responseData", empty);
        }
        System.out.println(ex.getRequestMethod() + " " + ep + " -> " + r.get("responseCode") + " " + r.get("responseMessage"));
        send(ex, r.get("responseMessage").toString().startsWith("Unknown endpoint") ? 404 : 200, "application/json", GSON.toJson(r));
    }

    /** Adds the pairs of a urlencoded query string or form body to q. */
    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Play Store look-alike: the version sits where the app's Jsoup selector
     *  div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1) looks. */
    private synchronized void store(HttpExchange ex) throws IOException {
        String cell = "<div class=\"hAyfc\"><div class=\"BgcNfc\">%s</div><span class=\"htlgb\"><div class=\"IQ1z0d\">"
                + "<span class=\"htlgb\">%s</span></div></span></div>\n";
        // The Updated, Size and Installs cells here hold today's date and fixed text, unlike the
        // real Play Store page, which shows the listing's own values; only the Current Version
        // cell comes from the seed file.
        String html = "<!DOCTYPE html>\n<html><head><title>Attendance System - Apps on Google Play</title></head><body>\n<div>\n"
                + String.format(cell, "Updated", LocalDate.now()) + String.format(cell, "Size", "8.4M")
                + String.format(cell, "Installs", "100+") + String.format(cell, "Current Version", latestVersion) + "</div>\n</body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    // ---- endpoints ----

    private Map<String, Object> call(String ep) {
        switch (ep) {
            case "ApiVerifyLogin" -> {
                for (User u : users.values())
                    if (str("username").equalsIgnoreCase(u.username) && str("password").equals(u.password)) {
                        if (!str("token").isEmpty()) u.token = str("token");
                        return ok(u.id, "Login successful.", "");
                    }
                throw new Fail("Invalid username or password.");
            }
            case "UpdateUserToken" -> {
                User u = user();
                u.token = str("token");
                return ok(u.id, "Token updated.", "");
            }
            case "ChangePassword" -> {
                User u = user();
                if (!str("oldpassword").equals(u.password)) throw new Fail("Old password is incorrect.");
                if (str("newpassword").isEmpty()) throw new Fail("New password must not be empty.");
                u.password = str("newpassword");
                return ok(u.id, "Password changed successfully.", "");
            }
            case "ForgotPassword" -> {
                User u = users.values().stream().filter(x -> str("username").equalsIgnoreCase(x.username)).findFirst()
                        .orElseThrow(() -> new Fail("No user found with this username."));
                String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
                StringBuilder pw = new StringBuilder();
                for (int i = 0; i < 8; i++) pw.append(abc.charAt(RND.nextInt(abc.length())));
                u.password = pw.toString();
                System.out.println("[mail] to " + u.username + ": your temporary password is " + u.password);
                return ok(u.id, "A temporary password has been sent to your registered email.", "");
            }
            case "GetUserDetails" -> {
                User u = user();
                LocalDate t = LocalDate.now();
                return ok(u.id, "", m("companyID", company.id, "companyName", company.name, "departmentID", u.departmentId,
                        "userName", u.username, "firstName", u.firstName, "lastName", u.lastName, "address", u.address,
                        "isVarientTime", u.varientTime, "isHoliday", holidays.contains(t.toString()) ? 1 : 0,
                        "isWeekOff", weekOff(u, t) ? 1 : 0, "isLeave", onLeave(u, t) ? 1 : 0, "departmentInOutTimeList", slots(u)));
            }
            case "SaveAttendance" -> {
                User u = user();
                String type = str("inouttype").trim().toUpperCase(), t = LocalDate.now().toString();
                int slot = 0;
                Punch p = null;
                if (type.isEmpty()) { // variant time: OUT on today's open record, else a new IN
                    for (Punch x : punches) if (x.userId == u.id && x.date.equals(t)) p = x;
                    type = p != null && p.outTime.isEmpty() ? "OUT" : "IN";
                } else {
                    if (!type.equals("IN") && !type.equals("OUT")) throw new Fail("Unknown punch type: " + type);
                    slot = num("departmeninouttimetid");
                    Department d = departments.get(u.departmentId);
                    final int sid = slot;
                    if (d == null || d.slots.stream().noneMatch(s -> s.id == sid)) throw new Fail("Unknown time slot.");
                    p = todays(u, slot);
                    if (type.equals("IN") && p != null) throw new Fail("Already punched in for this slot.");
                    if (type.equals("OUT") && p == null) throw new Fail("Please punch in first.");
                    if (type.equals("OUT") && !p.outTime.isEmpty()) throw new Fail("Already punched out for this slot.");
                }
                Event e = event(u);
                if (type.equals("IN")) {
                    p = new Punch();
                    p.id = nextId++; p.userId = u.id; p.slotId = slot; p.date = t; p.inTime = e.time; p.in = e;
                    punches.add(p);
                } else {
                    p.outTime = e.time; p.out = e;
                }
                return ok(p.id, "Attendance saved.", slots(u));
            }
            case "SaveMovementPunch" -> {
                movements.add(event(user()));
                return ok(0, "Movement punch saved.", "");
            }
            case "GetUserWeekoffDates" -> {
                List<Object> l = new ArrayList<>();
                for (LocalDate d : weekOffDates(user())) l.add(m("weekoffDate", iso(d)));
                return ok(0, "", l);
            }
            case "RequestUserWeekoff" -> {
                User u = user();
                LocalDate w = mdy("weekoffdate"), to = mdy("weekofftransferdate");
                if (!weekOffDates(u).contains(w)) throw new Fail("This date is not one of your week-off dates.");
                for (WeekoffRequest r : weekoffRequests)
                    if (r.userId == u.id && r.weekoffDate.equals(w.toString()) && live(r.status))
                        throw new Fail("A request for this week-off date already exists.");
                WeekoffRequest r = new WeekoffRequest();
                r.id = nextId++; r.userId = u.id; r.weekoffDate = w.toString(); r.weekoffTransferDate = to.toString();
                r.reason = str("reason"); r.status = "Pending";
                weekoffRequests.add(r);
                return ok(r.id, "Week-off request sent.", "");
            }
            case "GetUserWeekoffHistory" -> {
                User u = user();
                List<Object> l = new ArrayList<>();
                weekoffRequests.stream().filter(r -> r.userId == u.id).sorted((a, b) -> b.id - a.id).forEach(r -> l.add(
                        m("id", r.id, "weekoffDate", iso(r.weekoffDate), "weekoffTransferDate", iso(r.weekoffTransferDate),
                                "reason", r.reason, "status", r.status)));
                return ok(0, "", l);
            }
            case "CancelUserWeekoffRequest" -> {
                WeekoffRequest r = weekoffRequests.stream().filter(x -> x.id == num("requestid")).findFirst()
                        .orElseThrow(() -> new Fail("Request not found."));
                r.status = cancel(r.status);
                return ok(r.id, "Week-off request cancelled.", "");
            }
            case "GetLeaveTypeDetail" -> {
                User u = user();
                List<Object> l = new ArrayList<>();
                for (LeaveType t : leaveTypes.values())
                    l.add(m("id", t.id, "leaveTypeName", t.name, "totalLeave", t.total, "remainingLeave", remaining(u, t)));
                return ok(0, "", l);
            }
            case "UserLeaveRequest" -> {
                User u = user();
                LeaveType t = leaveTypes.get(num("leavetypeid"));
                if (t == null) throw new Fail("Invalid leave type.");
                LocalDate f = mdy("fromdate"), to = str("todate").isBlank() ? f : mdy("todate");
                if (f.isAfter(to)) throw new Fail("From date must not be after to date.");
                int left = remaining(u, t);
                if (ChronoUnit.DAYS.between(f, to) + 1 > left) throw new Fail("Only " + left + " day(s) of " + t.name + " remaining.");
                LeaveRequest r = new LeaveRequest();
                r.id = nextId++; r.userId = u.id; r.leaveTypeId = t.id; r.fromDate = f.toString(); r.toDate = to.toString();
                r.reason = str("reason"); r.status = "Pending";
                leaveRequests.add(r);
                return ok(r.id, "Leave request sent.", "");
            }
            case "GetLeaveHistoryByUser" -> {
                User u = user();
                List<Object> l = new ArrayList<>();
                leaveRequests.stream().filter(r -> r.userId == u.id).sorted((a, b) -> b.id - a.id).forEach(r -> {
                    LeaveType t = leaveTypes.get(r.leaveTypeId);
                    l.add(m("id", r.id, "leaveTypeName", t == null ? "" : t.name, "fromDate", iso(r.fromDate),
                            "toDate", to(r).equals(r.fromDate) ? "" : iso(r.toDate), "reason", r.reason, "status", r.status));
                });
                return ok(0, "", l);
            }
            case "CancelUserLeaveRequest" -> {
                LeaveRequest r = leaveRequests.stream().filter(x -> x.id == num("requestid")).findFirst()
                        .orElseThrow(() -> new Fail("Request not found."));
                r.status = cancel(r.status);
                return ok(r.id, "Leave request cancelled.", "");
            }
            case "GenerateReport" -> {
                User u = user();
                int mo = num("month"), y = num("year");
                if (mo < 1 || mo > 12 || y < 1 || y > 9999) throw new Fail("Invalid month or year.");
                List<Object> l = new ArrayList<>();
                LocalDate today = LocalDate.now();
                for (LocalDate d = LocalDate.of(y, mo, 1); d.getMonthValue() == mo && !d.isAfter(today); d = d.plusDays(1)) {
                    String in = "", out = "";
                    boolean present = false;
                    for (Punch p : punches)
                        if (p.userId == u.id && d.toString().equals(p.date)) { // first IN, last OUT
                            present = true;
                            if (!p.inTime.isEmpty() && (in.isEmpty() || p.inTime.compareTo(in) < 0)) in = p.inTime;
                            if (p.outTime.compareTo(out) > 0) out = p.outTime;
                        }
                    l.add(m("date", iso(d), "inTime", in, "outTime", out, "status", present ? "Present"
                            : holidays.contains(d.toString()) ? "Holiday" : weekOff(u, d) ? "Week-off" : onLeave(u, d) ? "Leave" : "Absent"));
                }
                return ok(0, "", l);
            }
            default -> throw new Fail("Unknown endpoint: " + ep);
        }
    }

    // ---- helpers ----

    private String str(String k) { return q.getOrDefault(k, ""); }

    private int num(String k) {
        try { return Integer.parseInt(str(k).trim()); } catch (NumberFormatException e) { return -1; }
    }

    private double dbl(String k) {
        try { return Double.parseDouble(str(k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private LocalDate mdy(String k) {
        try { return LocalDate.parse(str(k).trim(), MDY); } catch (DateTimeParseException e) { throw new Fail("Invalid date: " + str(k)); }
    }

    private User user() {
        User u = users.get(num("userid"));
        if (u == null) throw new Fail("No user found with id " + str("userid") + ".");
        return u;
    }

    /** Photo, location, address and reason of the current request, stamped now. */
    private Event event(User u) {
        Event e = new Event();
        e.userId = u.id; e.date = LocalDate.now().toString(); e.time = LocalTime.now().format(HMS);
        e.photo = str("base64string"); e.latitude = dbl("latitude"); e.longitude = dbl("longitude");
        e.address = str("locationaddress"); e.reason = str("reason");
        return e;
    }

    private Punch todays(User u, int slot) {
        for (Punch p : punches) if (p.userId == u.id && p.slotId == slot && LocalDate.now().toString().equals(p.date)) return p;
        return null;
    }

    /** Today's department slots with the user's punches; empty for variant-time users. */
    private List<Object> slots(User u) {
        List<Object> l = new ArrayList<>();
        Department d = departments.get(u.departmentId);
        if (u.varientTime || d == null) return l;
        for (Slot s : d.slots) {
            Punch p = todays(u, s.id);
            l.add(m("id", p == null ? 0 : p.id, "userInTime", p == null ? "" : p.inTime, "userOutTime", p == null ? "" : p.outTime,
                    "departmentInTime", s.inTime, "departmentOutTime", s.outTime, "departmentOutTimeID", s.id));
        }
        return l;
    }

    static boolean weekOff(User u, LocalDate d) { return d.getDayOfWeek().name().equalsIgnoreCase(u.weekOffDay); }

    /** The user's weekly off days from today to the end of next month. */
    static List<LocalDate> weekOffDates(User u) {
        List<LocalDate> l = new ArrayList<>();
        LocalDate end = LocalDate.now().plusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
        for (LocalDate d = LocalDate.now(); !d.isAfter(end); d = d.plusDays(1)) if (weekOff(u, d)) l.add(d);
        return l;
    }

    private boolean onLeave(User u, LocalDate d) {
        for (LeaveRequest r : leaveRequests)
            if (r.userId == u.id && "Approved".equalsIgnoreCase(r.status)
                    && !d.isBefore(LocalDate.parse(r.fromDate)) && !d.isAfter(LocalDate.parse(to(r)))) return true;
        return false;
    }

    /** Total less the days of this year's Pending and Approved requests of the type. */
    private int remaining(User u, LeaveType t) {
        long used = 0;
        for (LeaveRequest r : leaveRequests)
            if (r.userId == u.id && r.leaveTypeId == t.id && live(r.status) && LocalDate.parse(r.fromDate).getYear() == LocalDate.now().getYear())
                used += ChronoUnit.DAYS.between(LocalDate.parse(r.fromDate), LocalDate.parse(to(r))) + 1;
        return (int) Math.max(0, t.total - used);
    }

    static String to(LeaveRequest r) { return r.toDate == null || r.toDate.isEmpty() ? r.fromDate : r.toDate; }

    static boolean live(String status) { return "Pending".equalsIgnoreCase(status) || "Approved".equalsIgnoreCase(status); }

    static String cancel(String status) {
        if (!"Pending".equalsIgnoreCase(status)) throw new Fail("Only pending requests can be cancelled.");
        return "Cancelled";
    }

    static String iso(Object date) { return date + "T00:00:00"; }

    static Map<String, Object> ok(int id, String msg, Object data) {
        return m("responseID", id, "responseCode", "SUCCESS", "responseMessage", msg, "responseData", data);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> nz(List<T> l) { return l != null ? l : List.of(); }
}
