// Stand-in for the portal server: login, sign-up steps and their masters, password, app info, member lookups.
package portal;

import static portal.Portal.get;
import static portal.Portal.num;
import static portal.Portal.obj;
import static portal.Portal.open;
import static portal.Portal.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import portal.Portal.Fail;
import portal.Store.Member;
import portal.Store.Named;

final class AccountApi {
    private AccountApi() {
    }

    static void routes() {
        open("POST", "Login/Login", r -> {
            JsonObject o = r.json();
            String user = str(o, "Username"), pass = str(o, "Password");
            for (Member m : r.s.members) {
                if (m.username.equalsIgnoreCase(user == null ? "" : user.trim()) && m.password.equals(pass)) {
                    m.deviceKey = str(o, "DeviceKey");
                    return obj("id", m.id, "name", m.name, "token", r.s.newToken(m.id),
                            "batchName", nz(Store.name(r.s.batches, m.batchId)), "chapterName", nz(Store.name(r.s.chapters, m.chapterId)),
                            "photo", m.photo, "batchId", m.batchId == null ? 0 : m.batchId, "chapterId", m.chapterId == null ? 0 : m.chapterId);
                }
            }
            throw new Fail(400, "Invalid username or password");
        });
        open("GET", "reset/check", r -> {
            String email = r.q("email");
            if (email == null || email.trim().isEmpty()) throw new Fail(400, "Enter E-mail ID");
            for (Member m : r.s.members) {
                if (email.trim().equalsIgnoreCase(m.email)) {
                    r.s.resetRequests.add(m.email);
                    return obj();
                }
            }
            throw new Fail(404, "No member with this email");
        });
        open("POST", "AppInfo/Set", r -> {
            JsonObject o = r.json();
            r.s.appVersions.put(r.me == null ? 0 : r.me.id, str(o, "version") + "/" + str(o, "os"));
            return obj();
        });

        // members
        get("data/member", r -> member(r.s.memberOr404(r.qi("id"))));
        get("Member/IsOfficial", r -> obj("isOfficial", r.me.official));
        get("Member/GroupName", r -> {
            int id = r.qi("id");
            String name = Store.name(r.s.batches, id);
            if (name == null) name = Store.name(r.s.chapters, id);
            if (name == null && r.s.groups.containsKey(id)) name = r.s.groups.get(id).name;
            if (name == null) throw new Fail(404, "No such batch, chapter or group");
            return obj("name", name);
        });
        get("Data/ApprovedDate", r -> obj("date", r.me.approvedDate));

        // masters of the sign-up and profile screens
        open("GET", "Register/Stepone", r -> {
            List<Object> states = new ArrayList<>(), colleges = new ArrayList<>();
            for (Store.State st : r.s.states) states.add(obj("id", st.id, "stateName", st.name));
            for (Named c : r.s.ugColleges) colleges.add(obj("id", c.id, "ugCollegeName", c.name));
            return obj("states", states, "districts", idNames(r.s.districts()), "ugCollages", colleges,
                    "maritalStatus", idNames(r.s.maritalStatuses), "batches", idNames(r.s.batches), "chapters", idNames(r.s.chapters));
        });
        open("GET", "Register/districts", r -> {
            Named st = Store.find(r.s.states, r.qi("id"));
            if (st == null) throw new Fail(404, "No such state");
            return idNames(((Store.State) st).districts);
        });
        open("GET", "Register/steptwo", r -> obj("educationQualifications", idNames(r.s.qualifications), "universities", idNames(r.s.universities)));
        open("GET", "Register/stepthree", r -> obj("countries", idNames(r.s.countries), "jobCategories", idNames(r.s.jobCategories)));
        open("GET", "Register/stepfour", r -> obj("spouseEducations", idNames(r.s.spouseEducations)));

        // sign-up submissions (Volley, JSON bodies)
        open("POST", "Register/account", r -> {
            JsonObject o = r.json();
            String name = str(o, "name"), email = str(o, "email"), user = str(o, "username"), pass = str(o, "password");
            for (String v : new String[]{name, email, user, pass}) {
                if (v == null || v.trim().isEmpty()) throw new Fail(400, "Fill out name, email, username and password");
            }
            for (Member m : r.s.members) {
                if (m.username.equalsIgnoreCase(user.trim())) throw new Fail(400, "Username already taken");
                if (email.trim().equalsIgnoreCase(m.email)) throw new Fail(400, "Email already registered");
            }
            Member m = new Member();
            for (Member x : r.s.members) m.id = Math.max(m.id, x.id);
            m.id++;
            m.name = name.trim();
            m.email = email.trim();
            m.username = user.trim();
            m.password = pass;
            m.approvedDate = LocalDate.now().toString();
            m.mod = Store.now();
            r.s.members.add(m);
            return obj("id", m.id);
        });
        open("POST", "Register/stepone", r -> {
            JsonObject o = r.json();
            Member m = signupMember(r.s, o);
            Integer stateId = Store.check(r.s.states, num(o, "stateId"), "state");
            Integer districtId = Store.check(stateId == null ? r.s.districts() : ((Store.State) Store.find(r.s.states, stateId)).districts, num(o, "districtId"), "district");
            Integer collegeId = Store.check(r.s.ugColleges, num(o, "ugCollegeId"), "UG college");
            Integer maritalStatusId = Store.check(r.s.maritalStatuses, num(o, "maritalStatusId"), "marital status");
            Integer batchId = Store.check(r.s.batches, num(o, "batchId"), "batch");
            m.chapterId = Store.check(r.s.chapters, num(o, "chapterId"), "chapter");
            m.batchId = batchId;
            m.ugCollegeId = collegeId;
            m.maritalStatusId = maritalStatusId;
            m.stateId = stateId;
            m.districtId = districtId;
            m.phone = str(o, "phone");
            m.adNo = str(o, "adNo");
            m.dateOfBirth = str(o, "dateOfBirth");
            m.presentAddress = str(o, "presentAddress");
            m.permanentAddress = str(o, "permanentAddress");
            m.mod = Store.now();
            return obj("id", m.id);
        });
        open("POST", "Register/steptwo", r -> {
            JsonObject o = r.json();
            Member m = signupMember(r.s, o);
            Store.Edu e = new Store.Edu();
            e.qualificationId = Store.check(r.s.qualifications, num(o, "qualificationId"), "qualification");
            e.universityId = Store.check(r.s.universities, num(o, "universityId"), "university");
            e.passoutYear = str(o, "passoutYear");
            e.specialization = str(o, "specialization");
            e.id = r.s.nextId();
            m.education.add(e);
            m.mod = Store.now();
            return obj("id", m.id);
        });
        open("POST", "Register/stepthree", r -> {
            JsonObject o = r.json();
            Member m = signupMember(r.s, o);
            Store.Work w = new Store.Work();
            w.companyName = str(o, "companyName");
            w.location = str(o, "location");
            w.jobTitle = str(o, "jobTitle");
            w.countryId = Store.check(r.s.countries, num(o, "countryId"), "country");
            w.jobCategoryId = Store.check(r.s.jobCategories, num(o, "jobCategoryId"), "job category");
            w.dateForm = str(o, "dateFrom");
            w.id = r.s.nextId();
            m.work.add(w);
            m.mod = Store.now();
            return obj("id", m.id);
        });
        open("POST", "Register/stepfour", r -> {
            JsonObject o = r.json();
            Member m = signupMember(r.s, o);
            List<Store.Kid> kids = new ArrayList<>();
            if (o.has("children") && o.get("children").isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray("children")) kids.add(ProfileApi.kid(r.s, e.getAsJsonObject(), new Store.Kid()));
            }
            Integer age = num(o, "spouseAge");
            m.spouseEducationId = Store.check(r.s.spouseEducations, num(o, "spouseEducationId"), "spouse education");
            m.spouseName = str(o, "spouseName");
            m.spouseAge = age == null ? 0 : age;
            for (Store.Kid k : kids) k.id = r.s.nextId();
            m.kids.addAll(kids);
            m.mod = Store.now();
            return obj("id", m.id);
        });
    }

    private static Member signupMember(Store s, JsonObject o) {
        Integer id = num(o, "userId");
        Member m = id == null ? null : s.member(id);
        if (m == null) throw new Fail(400, "Unknown user");
        return m;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static List<Object> idNames(List<? extends Named> list) {
        List<Object> out = new ArrayList<>();
        for (Named n : list) out.add(obj("id", n.id, "name", n.name));
        return out;
    }

    /** entities.Member */
    static Map<String, Object> member(Member m) {
        return obj("id", m.id, "name", m.name, "photo", m.photo, "photoOffline", null,
                "batchId", m.batchId, "chapterId", m.chapterId, "isAdmin", false, "profilePic", m.photo);
    }
}
