// Stand-in for the portal server: its in-memory data, loaded from seed.json; callers hold Portal.LOCK.
package portal;

import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

final class Store {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-M-d");

    static class Named {
        int id;
        String name;
    }

    static class State extends Named {
        List<Named> districts = new ArrayList<>();
    }

    /** A profile entry (work, education, kid, project) with its id. */
    static class Entry {
        Integer id;
    }

    static class Work extends Entry {
        String companyName, location, jobTitle, dateForm, dateUpto;
        Integer countryId, jobCategoryId;
    }

    static class Edu extends Entry {
        Integer qualificationId, universityId;
        String passoutYear, specialization, phdTopic;
    }

    static class Kid extends Entry {
        String kidName;
        int age;
        Integer genderId;
    }

    static class Proj extends Entry {
        String projectTitle, description;
    }

    static class Member {
        int id;
        String name, username, password, email, phone, countryCode, adNo, dateOfBirth, presentAddress, permanentAddress;
        String photo, spouseName, approvedDate, deviceKey;
        Integer stateId, districtId, ugCollegeId, maritalStatusId, batchId, chapterId, spouseEducationId;
        int spouseAge;
        boolean official, verified;
        List<Work> work = new ArrayList<>();
        List<Edu> education = new ArrayList<>();
        List<Proj> projects = new ArrayList<>();
        List<Kid> kids = new ArrayList<>();
        Set<Integer> network = new TreeSet<>();
        long mod;
    }

    static class Img {
        int id, postId;
        String path;
    }

    static class Post {
        int id, memberId, type;
        Integer groupId, donationType;
        String topic, voice, date;
        long mod;
        List<Img> images = new ArrayList<>();
        Set<Integer> followers = new HashSet<>();
        Set<Integer> registered = new LinkedHashSet<>();
        Map<Integer, Double> offers = new LinkedHashMap<>();
    }

    static class Comment {
        int id, postId, memberId, type;
        Integer parentId;
        String text, voice, image, date;
        long mod;
    }

    static class Like {
        int id, postId, memberId;
        boolean like;
        long mod;
    }

    static class View {
        int id, postId, memberId;
        long mod;
    }

    static class Group {
        int id, openOrClosed;
        String name, description, image;
        /** member id -> is admin */
        Map<Integer, Boolean> members = new LinkedHashMap<>();
        /** everyone who was ever a member, so a removed member learns of it on the next sync */
        Set<Integer> ever = new HashSet<>();
        long mod;
    }

    static class Job {
        int id, memberId;
        String title, narration, date, expiryDate;
    }

    static class Offer {
        int id, memberId;
        double amount;
        LocalDate date;
    }

    static class Privacy {
        int id, categoryId;
        boolean all = true, batch, chapter, myNetwork;
    }

    // seed
    List<State> states;
    List<Named> ugColleges, maritalStatuses, batches, chapters, qualifications, universities, countries, jobCategories, spouseEducations, genders;
    List<Member> members;
    int firstGroupId;
    @SerializedName("files")
    private Map<String, String> seedFiles;

    // created through the app's calls
    transient Map<String, byte[]> files = new HashMap<>();
    transient Map<String, Integer> tokens = new HashMap<>();
    transient List<Post> posts = new ArrayList<>();
    transient List<Comment> comments = new ArrayList<>();
    transient List<Like> likes = new ArrayList<>();
    transient List<View> views = new ArrayList<>();
    transient Map<Integer, Group> groups = new LinkedHashMap<>();
    transient List<Job> jobs = new ArrayList<>();
    transient Map<Integer, Offer> hafOffers = new LinkedHashMap<>();
    transient Map<Integer, Double> hafPaid = new HashMap<>();
    transient Map<Integer, List<Privacy>> privacy = new HashMap<>();
    transient Map<Integer, String> appVersions = new HashMap<>();
    transient List<String> resetRequests = new ArrayList<>();
    private transient int seq;
    private transient int groupSeq;

    static Store load() {
        Store s;
        try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            s = Portal.GSON.fromJson(in, Store.class);
        } catch (Exception e) {
            throw new IllegalStateException("portal/seed.json is not readable from the classpath", e);
        }
        for (Map.Entry<String, String> f : s.seedFiles.entrySet()) s.files.put(f.getKey(), Base64.getDecoder().decode(f.getValue()));
        for (Member m : s.members) {
            for (Work w : m.work) s.seq = Math.max(s.seq, w.id);
            for (Edu e : m.education) s.seq = Math.max(s.seq, e.id);
            for (Proj p : m.projects) s.seq = Math.max(s.seq, p.id);
            for (Kid k : m.kids) s.seq = Math.max(s.seq, k.id);
        }
        s.groupSeq = s.firstGroupId - 1;
        return s;
    }

    int nextId() {
        return ++seq;
    }

    int nextGroupId() {
        return ++groupSeq;
    }

    String newToken(int memberId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, memberId);
        return t;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String stamp() {
        return LocalDateTime.now().format(STAMP);
    }

    static LocalDate day(String s, String what) {
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Portal.Fail(400, "Invalid " + what);
        }
    }

    static long startOf(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    Member member(int id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    Member memberOr404(int id) {
        Member m = member(id);
        if (m == null) throw new Portal.Fail(404, "No such member");
        return m;
    }

    static String name(List<? extends Named> list, Integer id) {
        Named n = find(list, id);
        return n == null ? null : n.name;
    }

    static Named find(List<? extends Named> list, Integer id) {
        if (id != null) for (Named n : list) if (n.id == id) return n;
        return null;
    }

    /** Checks an optional master id: null/0 means unset, anything else must exist. */
    static Integer check(List<? extends Named> list, Integer id, String what) {
        if (id == null || id == 0) return null;
        if (find(list, id) == null) throw new Portal.Fail(400, "Unknown " + what);
        return id;
    }

    List<Named> districts() {
        List<Named> all = new ArrayList<>();
        for (State st : states) all.addAll(st.districts);
        return all;
    }

    /** Posts with a groupId belong to the member's batch, chapter, or a group they are in. */
    boolean visible(Member me, Post p) {
        return p.groupId == null || p.groupId.equals(me.batchId) || p.groupId.equals(me.chapterId) || isMember(me, p.groupId);
    }

    boolean isMember(Member me, Integer groupId) {
        Group g = groupId == null ? null : groups.get(groupId);
        return g != null && g.members.containsKey(me.id);
    }

    Post post(int id, Member me) {
        for (Post p : posts) if (p.id == id && visible(me, p)) return p;
        throw new Portal.Fail(404, "No such post");
    }

    Group group(int id) {
        Group g = groups.get(id);
        if (g == null) throw new Portal.Fail(404, "No such group");
        return g;
    }

    /** Keeps an upload and returns the relative path it is served at. */
    String saveFile(String folder, Portal.Part p, String ext) {
        if (p.filename != null && p.filename.lastIndexOf('.') > 0) ext = p.filename.substring(p.filename.lastIndexOf('.')).toLowerCase();
        String path = "uploads/" + folder + "/f" + nextId() + ext;
        files.put(path, p.data);
        return path;
    }

    List<Privacy> privacy(Member m) {
        return privacy.computeIfAbsent(m.id, k -> {
            List<Privacy> list = new ArrayList<>();
            for (int c = 1; c <= 4; c++) {
                Privacy p = new Privacy();
                p.id = nextId();
                p.categoryId = c;
                list.add(p);
            }
            return list;
        });
    }

    /** Privacy categories: 1 kids, 2 education, 3 work, 4 spouse. */
    boolean canSee(Member viewer, Member owner, int category) {
        if (viewer.id == owner.id) return true;
        for (Privacy p : privacy(owner)) {
            if (p.categoryId != category) continue;
            return p.all || p.batch && Objects.equals(viewer.batchId, owner.batchId) && owner.batchId != null
                    || p.chapter && Objects.equals(viewer.chapterId, owner.chapterId) && owner.chapterId != null
                    || p.myNetwork && owner.network.contains(viewer.id);
        }
        return true;
    }
}
