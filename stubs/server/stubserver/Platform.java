/*
 * Keeps the whole replacement server's state in memory, built once from the seed JSON; the
 * constructor throws IllegalArgumentException on seed faults such as reused ids or codes, or a
 * user outside any login group. call sends each API path to one handler under the object's lock,
 * and every path except grouplist and login first finds the user by a token that login makes from
 * 16 random bytes. Study seconds posted through studytime are added to the selected courses, and
 * credited minutes, progress and minutes left are all derived from those seconds. Nothing is
 * written back to the seed, so every change is lost when the process ends.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's state (groups, users, trainings and enrolments, forum, news and served files),
 * built from seed.json, and the api_url_* operations on it. PlatformServer does the HTTP part.
 * Every JSON operation runs under this object's lock; served files sit in a concurrent map.
 */
final class Platform {
    static final int PAGE_SIZE = 10;
    static final int OPENED = 2;
    static final List<String> TYPES = List.of("judge", "single", "multi");
    private static final String LETTERS = "ABCDEFGH";
    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    record Media(byte[] data, String type) {}
    record Courseware(int id, String title, long lastupdate) {}
    record Post(String author, String date, String content) {}

    static final class Training {
        int id, year, showorder, minminutes;
        String name;
        boolean selectcourse;
        final List<CourseDef> courses = new ArrayList<>();
    }

    static final class CourseDef {
        String code, name, time;
        int type;
        double fixrate;
        boolean required;
        final List<Courseware> coursewares = new ArrayList<>();
        final Map<String, JSONArray> subjects = new HashMap<>();
    }

    /** A course a user has selected in one training: the oiid is the enrolment id. */
    static final class Taken {
        final CourseDef course;
        final int oiid;
        long seconds;
        Taken(CourseDef course, int oiid) { this.course = course; this.oiid = oiid; }
    }

    static final class Enrolment {
        final Training training;
        final int status;
        final List<Taken> taken = new ArrayList<>();
        Enrolment(Training training, int status) { this.training = training; this.status = status; }
    }

    static final class User {
        int id;
        String group, username, password, name;
        final List<Enrolment> enrolments = new ArrayList<>();
    }

    static final class Topic {
        int id, userid;
        String author, subject, datetime, content;
        final List<Post> replies = new ArrayList<>();
    }

    /** "http://127.0.0.1:port", set by PlatformServer once it is bound. */
    volatile String base = "http://127.0.0.1:" + PlatformServer.PORT;

    private final JSONObject groupList;
    private final Set<String> loginGroups = new HashSet<>();
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Training> trainings = new LinkedHashMap<>();
    private final List<Topic> topics = new ArrayList<>(); // newest first
    private final Map<String, List<String[]>> news = new HashMap<>(); // groupcode -> [title, path]
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Media> files = new ConcurrentHashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String appVersion, appNotes, appPath;
    private int nextOiid = 100001, nextTopicId = 1, nextImage = 1;

    Platform(JSONObject seed) throws JSONException {
        JSONObject app = seed.getJSONObject("app");
        appVersion = app.getString("lastversion");
        appNotes = app.optString("lastupdate", "");
        appPath = "/media/app/update-" + appVersion + ".apk";
        files.put(appPath, new Media(appPackage(appVersion), "application/vnd.android.package-archive"));
        files.put("/help.html", new Media(html("使用帮助", HELP), "text/html; charset=utf-8"));

        JSONArray areas = new JSONArray(), seedAreas = seed.getJSONArray("areas");
        for (int i = 0; i < seedAreas.length(); i++) {
            JSONObject area = seedAreas.getJSONObject(i);
            JSONArray groups = new JSONArray(), seedGroups = area.getJSONArray("groups");
            for (int j = 0; j < seedGroups.length(); j++) {
                JSONObject seedGroup = seedGroups.getJSONObject(j), group = group(seedGroup);
                JSONArray children = new JSONArray(), seedChildren = seedGroup.optJSONArray("children");
                for (int k = 0; seedChildren != null && k < seedChildren.length(); k++) {
                    JSONObject child = group(seedChildren.getJSONObject(k));
                    children.put(child.put("children", new JSONArray()));
                    addLoginGroup(child.getString("groupcode"));
                }
                if (children.length() == 0) addLoginGroup(group.getString("groupcode"));
                groups.put(group.put("children", children));
            }
            areas.put(obj("title", area.getString("title"), "results", groups));
        }
        groupList = obj("result", "success", "results", areas);

        Set<Integer> coursewareIds = new HashSet<>();
        Map<String, CourseDef> allCourses = new HashMap<>();
        JSONArray seedTrainings = seed.getJSONArray("trainings");
        for (int i = 0; i < seedTrainings.length(); i++) {
            JSONObject t = seedTrainings.getJSONObject(i);
            Training tr = new Training();
            tr.id = t.getInt("trainingid");
            tr.name = t.getString("trainingname");
            tr.year = t.getInt("trainingyear");
            tr.showorder = t.getInt("showorder");
            tr.selectcourse = t.getBoolean("selectcourse");
            tr.minminutes = t.getInt("minminutes");
            JSONArray courses = t.getJSONArray("courses");
            for (int j = 0; j < courses.length(); j++) {
                JSONObject c = courses.getJSONObject(j);
                CourseDef cd = new CourseDef();
                cd.code = c.getString("coursecode");
                cd.name = c.getString("coursename");
                cd.time = new BigDecimal(c.getString("coursetime")).stripTrailingZeros().toPlainString();
                cd.type = c.getInt("coursetype");
                cd.fixrate = c.getDouble("fixrate");
                cd.required = c.optBoolean("required") || !tr.selectcourse;
                require(allCourses.put(cd.code, cd) == null, "course code used twice: " + cd.code);
                JSONArray cws = c.getJSONArray("coursewares");
                for (int k = 0; k < cws.length(); k++) {
                    JSONObject cw = cws.getJSONObject(k);
                    int id = cw.getInt("id");
                    require(coursewareIds.add(id), "courseware id used twice: " + id);
                    long lastupdate = LocalDateTime.parse(cw.getString("lastupdate"), MINUTE).toInstant(ZONE).toEpochMilli();
                    cd.coursewares.add(new Courseware(id, cw.getString("title"), lastupdate));
                    files.put(coursewarePath(id), new Media(placeholderVideo(id), "video/mp4"));
                }
                JSONObject exercises = c.optJSONObject("exercises");
                for (String type : TYPES) {
                    JSONArray questions = exercises == null ? null : exercises.optJSONArray(type);
                    if (questions != null) cd.subjects.put(type, subjects(type, questions));
                }
                tr.courses.add(cd);
            }
            require(trainings.put(tr.id, tr) == null, "training id used twice: " + tr.id);
        }

        Set<String> logins = new HashSet<>();
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject s = seedUsers.getJSONObject(i);
            User u = new User();
            u.id = s.getInt("userid");
            u.group = s.getString("groupcode");
            u.username = s.getString("username");
            u.password = s.getString("password");
            u.name = s.getString("name");
            require(loginGroups.contains(u.group), "user " + u.username + " is in no login group: " + u.group);
            require(logins.add(u.group + "\n" + u.username), "user listed twice: " + u.username);
            JSONArray enrolments = s.getJSONArray("enrolments");
            for (int j = 0; j < enrolments.length(); j++) {
                JSONObject e = enrolments.getJSONObject(j);
                Training tr = trainings.get(e.getInt("trainingid"));
                require(tr != null, "unknown training " + e.opt("trainingid") + " for " + u.username);
                Enrolment en = new Enrolment(tr, e.getInt("status"));
                Set<String> selected = new HashSet<>();
                JSONArray sel = e.optJSONArray("selected");
                for (int k = 0; sel != null && k < sel.length(); k++) selected.add(sel.getString(k));
                JSONObject seconds = e.optJSONObject("studyseconds");
                for (CourseDef cd : tr.courses) {
                    boolean listed = selected.remove(cd.code);
                    if (listed || cd.required) {
                        Taken tk = new Taken(cd, nextOiid++);
                        tk.seconds = seconds == null ? 0 : seconds.optLong(cd.code, 0);
                        en.taken.add(tk);
                    }
                }
                require(selected.isEmpty(), "courses not in training " + tr.id + ": " + selected);
                u.enrolments.add(en);
            }
            users.add(u);
        }

        JSONArray seedTopics = seed.getJSONArray("topics");
        for (int i = 0; i < seedTopics.length(); i++) {
            JSONObject s = seedTopics.getJSONObject(i);
            Topic t = new Topic();
            t.id = s.getInt("id");
            t.userid = s.optInt("userid", 0);
            t.author = s.getString("author");
            t.subject = s.getString("subject");
            t.datetime = s.getString("datetime");
            t.content = s.optString("content", "");
            JSONArray replies = s.optJSONArray("replies");
            for (int j = 0; replies != null && j < replies.length(); j++) {
                JSONObject r = replies.getJSONObject(j);
                t.replies.add(new Post(r.getString("author"), r.getString("date"), r.getString("content")));
            }
            require(topic(t.id) == null, "topic id used twice: " + t.id);
            topics.add(t);
            nextTopicId = Math.max(nextTopicId, t.id + 1);
        }
        topics.sort(Comparator.comparingInt((Topic t) -> t.id).reversed());

        JSONObject seedNews = seed.getJSONObject("news");
        int page = 1;
        for (var it = seedNews.keys(); it.hasNext(); ) {
            String group = it.next();
            JSONArray items = seedNews.getJSONArray(group);
            List<String[]> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++, page++) {
                JSONObject n = items.getJSONObject(i);
                String path = "/news/" + page + ".html", title = n.getString("title");
                String body = "<p class=\"date\">" + esc(n.optString("date", "")) + "</p>\n<p>" + esc(n.getString("body")) + "</p>";
                files.put(path, new Media(html(title, body), "text/html; charset=utf-8"));
                list.add(new String[] {title, path});
            }
            news.put(group, list);
        }
    }

    // ---- the API -------------------------------------------------------------------------

    /** Answers one api_url_* call; every call but grouplist and login needs a live token. */
    synchronized JSONObject call(String path, Map<String, String> p, String token) throws JSONException {
        if (path.equals("/api/grouplist")) return groupList;
        if (path.equals("/api/login")) return login(p);
        User u = token == null ? null : sessions.get(token);
        if (u == null) return fail("登录已失效，请重新登录");
        switch (path) {
            case "/api/logout": sessions.remove(token); return obj("result", "success", "msg", "已退出登录");
            case "/api/mycourses": return myCourses(u);
            case "/api/training/selectcourse": return courseList(u, p);
            case "/api/selectcourse": return selectCourse(u, p);
            case "/api/cancelcourse": return cancelCourse(u, p);
            case "/api/exercise": return exercise(u, p);
            case "/api/topics": return topicList(u, p);
            case "/api/posts": return postList(p);
            case "/api/reply": return reply(u, p);
            case "/api/newpost": return newPost(u, p);
            case "/api/news": return newsList(p);
            case "/api/studytime": return studyTime(u, p);
            case "/api/feedback": return feedback(p);
            default: return fail("未知的接口：" + path);
        }
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String group = p.getOrDefault("groupcode", ""), name = p.getOrDefault("username", "").trim();
        String password = p.getOrDefault("userpwd", "");
        if (name.isEmpty() || password.isEmpty()) return fail("请输入用户名和密码");
        if (!loginGroups.contains(group)) return fail("所选单位不存在");
        User u = users.stream().filter(x -> x.group.equals(group) && x.username.equals(name)).findFirst().orElse(null);
        if (u == null || !u.password.equals(password)) return fail("用户名或密码错误");
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        sessions.put(token.toString(), u);
        return obj("result", "success", "msg", "登录成功", "userid", u.id, "token", token.toString(),
                "lastversion", appVersion, "lastupdate", appNotes, "lasturl", base + appPath,
                "lastlength", files.get(appPath).data().length);
    }

    private JSONObject myCourses(User u) throws JSONException {
        JSONArray list = new JSONArray();
        List<Enrolment> sorted = new ArrayList<>(u.enrolments);
        sorted.sort(Comparator.comparingInt((Enrolment e) -> e.training.showorder).reversed());
        for (Enrolment en : sorted) {
            Training t = en.training;
            JSONArray courses = new JSONArray();
            for (CourseDef cd : t.courses) {
                Taken tk = taken(en, cd);
                if (en.status == OPENED && tk != null) courses.put(courseJson(u, t, tk));
            }
            long credited = credited(en);
            list.put(obj("userid", u.id, "trainingid", t.id, "trainingname", t.name, "selectcourse", t.selectcourse,
                    "trainingyear", t.year, "showorder", t.showorder, "progress", progress(en), "status", en.status,
                    "minminutes", t.minminutes, "result", t.minminutes > 0 && credited >= t.minminutes ? "已达标" : "未达标",
                    "minutesleft", minutesLeft(en), "courses", courses));
        }
        return obj("result", "success", "results", list);
    }

    private JSONObject courseJson(User u, Training t, Taken tk) throws JSONException {
        CourseDef cd = tk.course;
        JSONArray cws = new JSONArray();
        for (Courseware cw : cd.coursewares)
            cws.put(obj("id", cw.id(), "title", cw.title(), "mp4url", base + coursewarePath(cw.id()),
                    "oiid", tk.oiid, "lastupdate", cw.lastupdate()));
        double hours = Double.parseDouble(cd.time);
        int progress = hours <= 0 ? 0 : (int) Math.min(100, minutes(tk) * 100 / (hours * 60));
        return obj("coursecode", cd.code, "coursename", cd.name, "coursetime", cd.time, "coursetype", cd.type,
                "progress", progress, "oiid", tk.oiid, "userid", u.id, "trainingid", t.id, "fixrate", cd.fixrate,
                "coursewares", cws);
    }

    private JSONObject courseList(User u, Map<String, String> p) throws JSONException {
        Enrolment en = enrolment(u, p.get("tid"));
        if (en == null) return fail("未找到该培训");
        if (en.status != OPENED) return fail("该培训尚未开通");
        BigDecimal time0 = BigDecimal.ZERO, time1 = BigDecimal.ZERO;
        JSONArray list = new JSONArray();
        for (CourseDef cd : en.training.courses) {
            Taken tk = taken(en, cd);
            list.put(obj("coursecode", cd.code, "coursename", cd.name, "coursetype", cd.type, "coursetime", cd.time,
                    "oiid", tk == null ? 0 : tk.oiid, "cancelable", tk != null && whyNotCancelable(en, tk) == null));
            if (tk != null && cd.type == 0) time0 = time0.add(new BigDecimal(cd.time));
            else if (tk != null) time1 = time1.add(new BigDecimal(cd.time));
        }
        return obj("result", "success", "trainingname", en.training.name, "time0", hours(time0),
                "time1", hours(time1), "courselist", list);
    }

    private JSONObject selectCourse(User u, Map<String, String> p) throws JSONException {
        Enrolment en = enrolment(u, p.get("tid"));
        if (en == null) return fail("未找到该培训");
        if (en.status != OPENED) return fail("该培训尚未开通");
        if (!en.training.selectcourse) return fail("该培训不需要选课");
        CourseDef cd = en.training.courses.stream().filter(c -> c.code.equals(p.get("coursecode"))).findFirst().orElse(null);
        if (cd == null) return fail("该培训中没有此课程");
        if (taken(en, cd) != null) return fail("已经选过该课程");
        Taken tk = new Taken(cd, nextOiid++);
        en.taken.add(tk);
        return obj("result", "success", "msg", "选课成功", "oiid", tk.oiid);
    }

    private JSONObject cancelCourse(User u, Map<String, String> p) throws JSONException {
        long oiid = parseLong(p.get("oiid"), -1);
        for (Enrolment en : u.enrolments)
            for (Taken tk : en.taken)
                if (tk.oiid == oiid) {
                    String why = whyNotCancelable(en, tk);
                    if (why != null) return fail(why);
                    en.taken.remove(tk);
                    return obj("result", "success", "msg", "退选成功");
                }
        return fail("未找到该选课记录");
    }

    private JSONObject exercise(User u, Map<String, String> p) throws JSONException {
        Enrolment en = enrolment(u, p.get("tid"));
        if (en == null) return fail("未找到该培训");
        String type = p.getOrDefault("type", "");
        if (!TYPES.contains(type)) return fail("题型无效：" + type);
        Taken tk = en.taken.stream().filter(t -> t.course.code.equals(p.get("coursecode"))).findFirst().orElse(null);
        if (tk == null) return fail("尚未选修该课程");
        if (tk.course.type != 0) return fail("该课程没有练习题");
        JSONArray subjects = tk.course.subjects.get(type);
        if (subjects == null || subjects.length() == 0) return fail("该课程暂无此类练习题");
        return obj("result", "success", "subject_type", type, "subjects", subjects);
    }

    private JSONObject topicList(User u, Map<String, String> p) throws JSONException {
        boolean self = "1".equals(p.get("self"));
        int page = (int) Math.max(1, parseLong(p.get("page"), 1));
        List<Topic> shown = topics.stream().filter(t -> !self || t.userid == u.id).toList();
        JSONArray rows = new JSONArray();
        int from = (page - 1) * PAGE_SIZE;
        for (Topic t : shown.subList(Math.min(from, shown.size()), Math.min(from + PAGE_SIZE, shown.size())))
            rows.put(obj("QuestionID", t.id, "subject", t.subject, "author", t.author, "replies", t.replies.size(),
                    "datetime", t.datetime));
        Object next = from + PAGE_SIZE < shown.size()
                ? base + "/api/topics?" + (self ? "self=1&" : "") + "page=" + (page + 1) : JSONObject.NULL;
        return obj("result", "success", "count", shown.size(), "next", next, "results", rows);
    }

    private JSONObject postList(Map<String, String> p) throws JSONException {
        Topic t = topic((int) parseLong(p.get("tid"), -1));
        if (t == null) return fail("该问题不存在");
        JSONArray posts = new JSONArray();
        posts.put(obj("subject", t.subject, "author", t.author, "date", t.datetime, "content", t.content));
        for (Post r : t.replies)
            posts.put(obj("subject", "回复：" + t.subject, "author", r.author(), "date", r.date(), "content", r.content()));
        return obj("result", "success", "canreply", true, "results", posts);
    }

    private JSONObject reply(User u, Map<String, String> p) throws JSONException {
        Topic t = topic((int) parseLong(p.get("tid"), -1));
        if (t == null) return fail("该问题不存在");
        String content = p.getOrDefault("content", "").trim();
        if (content.length() < 2) return fail("回复内容至少2个字");
        t.replies.add(new Post(u.name, now(), content));
        return obj("result", "success", "msg", "回复成功");
    }

    private JSONObject newPost(User u, Map<String, String> p) throws JSONException {
        String title = p.getOrDefault("title", "").trim(), content = p.getOrDefault("content", "").trim();
        if (title.length() < 2) return fail("标题至少2个字");
        String image = p.getOrDefault("imagedata", "").replaceAll("\\s", "");
        if (!image.isEmpty()) {
            byte[] jpeg;
            try {
                jpeg = Base64.getDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return fail("图片数据无效");
            }
            if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) return fail("图片不是JPEG格式");
            String path = "/media/img/" + nextImage++ + ".jpg";
            files.put(path, new Media(jpeg, "image/jpeg"));
            content = content.isEmpty() ? base + path : content + "\n" + base + path;
        }
        Topic t = new Topic();
        t.id = nextTopicId++;
        t.userid = u.id;
        t.author = u.name;
        t.subject = title;
        t.datetime = now();
        t.content = content;
        topics.add(0, t);
        return obj("result", "success", "msg", "发表成功", "QuestionID", t.id);
    }

    private JSONObject newsList(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] n : news.getOrDefault(p.getOrDefault("groupcode", ""), List.of()))
            list.put(obj("title", n[0], "URL", base + n[1]));
        return obj("result", "success", "results", list);
    }

    private JSONObject studyTime(User u, Map<String, String> p) throws JSONException {
        JSONArray data;
        try {
            data = new JSONArray(p.getOrDefault("data", ""));
        } catch (JSONException e) {
            return fail("学习时间数据格式错误");
        }
        List<Taken> courses = new ArrayList<>();
        List<Long> seconds = new ArrayList<>();
        Enrolment training = null;
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            long oiid = o == null ? -1 : o.optLong("oiid", -1), s = o == null ? -1 : o.optLong("studyseconds", -1);
            if (s < 0) return fail("学习时间数据格式错误");
            for (Enrolment en : u.enrolments)
                for (Taken tk : en.taken)
                    if (tk.oiid == oiid) {
                        courses.add(tk);
                        seconds.add(s);
                        if (training == null) training = en;
                    }
        }
        if (training == null) return fail("没有找到对应的课程");
        for (int i = 0; i < courses.size(); i++) courses.get(i).seconds += seconds.get(i);
        return obj("result", "success", "msg", "上传成功", "trainingid", training.training.id,
                "progress", progress(training), "minutesleft", minutesLeft(training));
    }

    private JSONObject feedback(Map<String, String> p) throws JSONException {
        String text = p.getOrDefault("feedback", "").trim();
        if (text.length() < 2) return fail("反馈内容至少2个字");
        feedback.add(text);
        return obj("result", "success", "msg", "提交成功");
    }

    // ---- read-only views for tests -------------------------------------------------------------

    synchronized String lastFeedback() { return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1); }

    synchronized boolean isTokenLive(String token) { return token != null && sessions.containsKey(token); }

    Media file(String path) { return files.get(path); }

    // ---- helpers ---------------------------------------------------------------------------------

    static JSONObject fail(String msg) {
        return obj("result", "fail", "msg", msg, "detail", msg);
    }

    /** A JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long minutes(Taken tk) { return Math.round(tk.seconds * tk.course.fixrate / 60); }

    private static long credited(Enrolment en) { return en.taken.stream().mapToLong(Platform::minutes).sum(); }

    private static int progress(Enrolment en) {
        int min = en.training.minminutes;
        return min <= 0 ? 0 : (int) Math.min(100, credited(en) * 100 / min);
    }

    private static int minutesLeft(Enrolment en) {
        return (int) Math.max(0, en.training.minminutes - credited(en));
    }

    private static String whyNotCancelable(Enrolment en, Taken tk) {
        if (!en.training.selectcourse) return "该培训不允许退选课程";
        if (tk.course.required) return "必修课程不能退选";
        if (tk.seconds > 0) return "已有学习记录的课程不能退选";
        return null;
    }

    private static Taken taken(Enrolment en, CourseDef cd) {
        return en.taken.stream().filter(t -> t.course == cd).findFirst().orElse(null);
    }

    private static Enrolment enrolment(User u, String tid) {
        long id = parseLong(tid, -1);
        return u.enrolments.stream().filter(e -> e.training.id == id).findFirst().orElse(null);
    }

    private Topic topic(int id) {
        return topics.stream().filter(t -> t.id == id).findFirst().orElse(null);
    }

    private void addLoginGroup(String code) { require(loginGroups.add(code), "group code used twice: " + code); }

    private static JSONObject group(JSONObject s) throws JSONException {
        String name = s.getString("name");
        return obj("groupcode", s.getString("groupcode"), "name", name, "title", s.optString("title", name),
                "logintype", s.optInt("logintype", 0), "exercise", s.optBoolean("exercise", false),
                "tips", s.optString("tips", ""), "username", s.optString("username", "用户名"),
                "userpwd", s.optString("userpwd", "密码"));
    }

    /** Questions as the client reads them; answers are checked against the options here. */
    private static JSONArray subjects(String type, JSONArray questions) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            JSONArray seedOptions = type.equals("judge") ? new JSONArray(List.of("正确", "错误")) : q.getJSONArray("options");
            require(seedOptions.length() >= 2 && seedOptions.length() <= 8, "2 to 8 options: " + q);
            String answer = q.getString("answer"), letters = LETTERS.substring(0, seedOptions.length());
            boolean ok = !answer.isEmpty() && (type.equals("multi") || answer.length() == 1);
            for (int k = 0; k < answer.length(); k++)
                ok &= letters.indexOf(answer.charAt(k)) > (k == 0 ? -1 : letters.indexOf(answer.charAt(k - 1)));
            require(ok, "answer " + answer + " does not fit the options: " + q);
            JSONArray options = new JSONArray();
            for (int k = 0; k < seedOptions.length(); k++) options.put(obj("option_value", seedOptions.getString(k)));
            out.put(obj("content", q.getString("content"), "answer", answer, "analysis", q.optString("analysis", ""),
                    "options", options));
        }
        return out;
    }

    private static String coursewarePath(int id) { return "/media/cw/" + id + ".mp4"; }

    /** Over 1 KB: an MP4 "ftyp" box followed by bytes generated from the courseware id. */
    private static byte[] placeholderVideo(int id) {
        // Only the first 24 bytes form an MP4 ftyp box and the rest is random filler, so the
        // served file holds no playable picture. The length grows by 64 bytes per id, so id 3
        // gives 8192 + 192 = 8384 bytes. Seeding Random with the id makes the bytes the same on
        // every run.
        byte[] data = new byte[8192 + 64 * id];
        new Random(id).nextBytes(data);
        byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, data, 0, head.length);
        return data;
    }

    /** A zip file standing in for the newest app package. */
    private static byte[] appPackage(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(entry("README.txt"));
                zip.write(("Placeholder app package, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(entry("assets/filler.bin"));
                byte[] filler = new byte[16384];
                new Random(version.hashCode()).nextBytes(filler);
                zip.write(filler);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ZipEntry entry(String name) {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0); // fixed times keep the package's bytes, and so lastlength, the same on every run
        return e;
    }

    private static final String HELP = "<h2>登录</h2><p>选择地区和单位后，输入用户名和密码登录；没有网络时可使用上次保存的账号离线登录。</p>"
            + "<h2>我的课程</h2><p>同步课程后可在线播放或下载课件；可选课的培训可点击“选课”选择或退选课程。</p>"
            + "<h2>学习信息</h2><p>离线学习的时间保存在手机上，请在“学习信息”中上传，上传后进度随之更新。</p>"
            + "<h2>问答</h2><p>可以浏览全部问题或只看自己的问题，发帖时可附带一张图片。</p>"
            + "<h2>意见反馈</h2><p>在设置中提交意见反馈，我们会尽快处理。</p>";

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body><h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static String hours(BigDecimal h) { return h.stripTrailingZeros().toPlainString(); }

    private static String now() { return LocalDateTime.now(ZONE).format(MINUTE); }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void require(boolean ok, String problem) {
        if (!ok) throw new IllegalArgumentException("seed.json: " + problem);
    }
}
