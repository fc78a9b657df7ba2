// Stand-in for the portal server: profiles and their entries, photo, search, batches, chapters, my network.
package portal;

import static portal.Portal.get;
import static portal.Portal.num;
import static portal.Portal.obj;
import static portal.Portal.post;
import static portal.Portal.str;
import static portal.Portal.toInt;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import portal.Portal.Fail;
import portal.Portal.Part;
import portal.Store.Edu;
import portal.Store.Kid;
import portal.Store.Member;
import portal.Store.Proj;
import portal.Store.Work;

final class ProfileApi {
    private ProfileApi() {
    }

    /** Reads one entry kind from a JSON body into an entry. */
    private interface Reader<T> {
        T read(Store s, JsonObject o, T into);
    }

    static void routes() {
        get("Profile/View", r -> {
            Integer id = toInt(r.q("id"), "id");
            return profile(r.s, id == null || id == 0 ? r.me : r.s.memberOr404(id), r.me);
        });
        post("Profile/update", r -> {
            JsonObject o = r.json();
            Member m = r.me;
            String name = str(o, "name");
            if (name == null || name.trim().isEmpty()) throw new Fail(400, "Name can't be empty");
            Integer stateId = Store.check(r.s.states, num(o, "stateId"), "state");
            Integer districtId = Store.check(stateId == null ? r.s.districts() : ((Store.State) Store.find(r.s.states, stateId)).districts, num(o, "districtId"), "district");
            Integer maritalStatusId = Store.check(r.s.maritalStatuses, num(o, "maritalStatusId"), "marital status");
            Integer chapterId = Store.check(r.s.chapters, num(o, "chapterId"), "chapter");
            m.name = name.trim();
            if (o.has("presentAddress")) m.presentAddress = str(o, "presentAddress");
            if (o.has("permanentAddress")) m.permanentAddress = str(o, "permanentAddress");
            if (o.has("countryCode")) m.countryCode = str(o, "countryCode");
            if (o.has("phone")) m.phone = str(o, "phone");
            if (o.has("adNo")) m.adNo = str(o, "adNo");
            if (o.has("dateOfBirth")) m.dateOfBirth = str(o, "dateOfBirth");
            if (stateId != null) m.stateId = stateId;
            if (districtId != null) m.districtId = districtId;
            if (maritalStatusId != null) m.maritalStatusId = maritalStatusId;
            if (chapterId != null) m.chapterId = chapterId;
            m.mod = Store.now();
            return profile(r.s, m, m);
        });
        post("Profile/AddPhoto", r -> {
            Part image = r.part("image");
            if (image == null || image.data.length == 0) throw new Fail(400, "Missing image");
            r.me.photo = r.s.saveFile("profile", image, ".jpg");
            r.me.mod = Store.now();
            return obj("photo", r.me.photo);
        });
        entries("JobDetail", m -> m.work, (s, o, w) -> {
            w.companyName = str(o, "companyName");
            w.location = str(o, "location");
            w.jobTitle = str(o, "jobTitle");
            w.countryId = Store.check(s.countries, num(o, "countryId"), "country");
            w.jobCategoryId = Store.check(s.jobCategories, num(o, "jobCategoryId"), "job category");
            w.dateForm = str(o, "dateForm");
            w.dateUpto = str(o, "dateUpto");
            return w;
        }, Work::new, ProfileApi::work);
        entries("Children", m -> m.kids, ProfileApi::kid, Kid::new, ProfileApi::kid);
        entries("Project", m -> m.projects, (s, o, p) -> {
            p.projectTitle = str(o, "projectTitle");
            p.description = str(o, "description");
            if (p.projectTitle == null || p.projectTitle.trim().isEmpty()) throw new Fail(400, "Project title can't be empty");
            return p;
        }, Proj::new, (s, p) -> obj("id", p.id, "projectTitle", p.projectTitle, "description", p.description));
        entries("EducationQualification", m -> m.education, (s, o, e) -> {
            e.qualificationId = Store.check(s.qualifications, num(o, "qualificationId"), "qualification");
            e.universityId = Store.check(s.universities, num(o, "universityId"), "university");
            e.passoutYear = str(o, "passoutYear");
            e.specialization = str(o, "specialization");
            e.phdTopic = str(o, "phdTopic");
            return e;
        }, Edu::new, ProfileApi::education);

        get("search", r -> {
            String name = r.q("name") == null ? "" : r.q("name").trim().toLowerCase();
            Integer batchId = toInt(r.q("batchId"), "batchId"), chapterId = toInt(r.q("chapterId"), "chapterId");
            List<Object> out = new ArrayList<>();
            for (Member m : r.s.members) {
                if (!m.name.toLowerCase().contains(name)) continue;
                if (batchId != null && batchId != 0 && !batchId.equals(m.batchId)) continue;
                if (chapterId != null && chapterId != 0 && !chapterId.equals(m.chapterId)) continue;
                out.add(obj("id", m.id, "name", m.name, "photo", m.photo, "photoOffline", null, "batchId", m.batchId,
                        "batchName", Store.name(r.s.batches, m.batchId), "chapterId", m.chapterId, "chapterName", Store.name(r.s.chapters, m.chapterId),
                        "phone", m.phone, "ugCollege", Store.name(r.s.ugColleges, m.ugCollegeId)));
            }
            return out;
        });
        get("Batch", r -> AccountApi.idNames(r.s.batches));
        get("Chapter", r -> AccountApi.idNames(r.s.chapters));
        get("MyNetwork", r -> new ArrayList<>(r.me.network));
        get("MyNetwork/toggle", r -> {
            Member m = r.s.memberOr404(r.qi("id"));
            if (m.id == r.me.id) throw new Fail(400, "You can't add yourself");
            if (!r.me.network.remove(m.id)) r.me.network.add(m.id);
            return obj("id", m.id, "inNetwork", r.me.network.contains(m.id));
        });
    }

    private interface Entries<T> {
        List<T> of(Member m);
    }

    private interface Maker<T> {
        T make();
    }

    private interface Json<T> {
        Map<String, Object> of(Store s, T t);
    }

    /** {base}/create, {base}/update and {base}/delete on one kind of the member's own profile entries. */
    private static <T extends Store.Entry> void entries(String base, Entries<T> list, Reader<T> reader, Maker<T> maker, Json<T> json) {
        post(base + "/create", r -> {
            T t = reader.read(r.s, r.json(), maker.make());
            t.id = r.s.nextId();
            list.of(r.me).add(t);
            r.me.mod = Store.now();
            return json.of(r.s, t);
        });
        post(base + "/update", r -> {
            JsonObject o = r.json();
            T t = find(list.of(r.me), num(o, "id"));
            T edited = reader.read(r.s, o, maker.make());
            edited.id = t.id;
            list.of(r.me).set(list.of(r.me).indexOf(t), edited);
            r.me.mod = Store.now();
            return json.of(r.s, edited);
        });
        post(base + "/delete", r -> {
            T t = find(list.of(r.me), num(r.json(), "id"));
            list.of(r.me).remove(t);
            r.me.mod = Store.now();
            return obj();
        });
    }

    private static <T extends Store.Entry> T find(List<T> list, Integer wanted) {
        if (wanted != null) for (T t : list) if (wanted.equals(t.id)) return t;
        throw new Fail(404, "No such entry");
    }

    static Kid kid(Store s, JsonObject o, Kid k) {
        k.kidName = str(o, "kidName");
        if (k.kidName == null || k.kidName.trim().isEmpty()) throw new Fail(400, "Kid name can't be empty");
        Integer age = num(o, "age");
        k.age = age == null ? 0 : age;
        Integer genderId = num(o, "genderId");
        String gender = str(o, "gender");
        if (genderId == null && gender != null) {
            for (Store.Named g : s.genders) if (g.name.equalsIgnoreCase(gender) || String.valueOf(g.id).equals(gender.trim())) genderId = g.id;
        }
        k.genderId = Store.check(s.genders, genderId, "gender");
        return k;
    }

    private static Map<String, Object> kid(Store s, Kid k) {
        return obj("id", k.id, "kidName", k.kidName, "age", k.age, "gender", Store.name(s.genders, k.genderId), "genderId", k.genderId);
    }

    private static Map<String, Object> work(Store s, Work w) {
        return obj("id", w.id, "companyName", w.companyName, "location", w.location, "country", Store.name(s.countries, w.countryId),
                "jobTitle", w.jobTitle, "jobCategory", Store.name(s.jobCategories, w.jobCategoryId), "countryId", w.countryId,
                "jobCategoryId", w.jobCategoryId, "dateForm", w.dateForm, "dateUpto", w.dateUpto);
    }

    private static Map<String, Object> education(Store s, Edu e) {
        return obj("id", e.id, "qualification", Store.name(s.qualifications, e.qualificationId), "university", Store.name(s.universities, e.universityId),
                "passoutYear", e.passoutYear, "specialization", e.specialization, "phdTopic", e.phdTopic,
                "qualificationId", e.qualificationId == null ? 0 : e.qualificationId, "universityId", e.universityId == null ? 0 : e.universityId);
    }

    /** model.Profile of a member as the viewer may see it (privacy: 1 kids, 2 education, 3 work, 4 spouse). */
    static Map<String, Object> profile(Store s, Member m, Member viewer) {
        List<Object> kids = new ArrayList<>(), educations = new ArrayList<>(), works = new ArrayList<>(), projects = new ArrayList<>();
        if (s.canSee(viewer, m, 1)) for (Kid k : m.kids) kids.add(kid(s, k));
        if (s.canSee(viewer, m, 2)) for (Edu e : m.education) educations.add(education(s, e));
        if (s.canSee(viewer, m, 3)) for (Work w : m.work) works.add(work(s, w));
        for (Proj p : m.projects) projects.add(obj("id", p.id, "projectTitle", p.projectTitle, "description", p.description));
        boolean spouse = s.canSee(viewer, m, 4);
        Edu edu = educations.isEmpty() ? null : m.education.get(0);
        Work work = works.isEmpty() ? null : m.work.get(0);
        int year = 0;
        try {
            year = edu == null ? 0 : Integer.parseInt(edu.passoutYear.trim());
        } catch (RuntimeException e) {
            // not a plain year
        }
        String qualification = edu == null ? null : Store.name(s.qualifications, edu.qualificationId);
        Store.Named country = Store.find(s.countries, work == null ? null : work.countryId);
        return obj("id", m.id, "name", m.name, "profilePic", m.photo, "phone", AccountApi.nz(m.phone), "adNo", AccountApi.nz(m.adNo),
                "presentAddress", AccountApi.nz(m.presentAddress), "permanentAddress", AccountApi.nz(m.permanentAddress),
                "maritalStatus", Store.name(s.maritalStatuses, m.maritalStatusId), "maritalStatusId", m.maritalStatusId,
                "spouseName", spouse ? m.spouseName : null, "spouseAge", spouse ? m.spouseAge : 0,
                "qualificationName", qualification, "dateOfBirth", AccountApi.nz(m.dateOfBirth),
                "stateName", Store.name(s.states, m.stateId), "stateId", m.stateId,
                "districtName", Store.name(s.districts(), m.districtId), "districtId", m.districtId,
                "batchName", Store.name(s.batches, m.batchId), "email", AccountApi.nz(m.email), "isVarified", m.verified,
                "chapterName", Store.name(s.chapters, m.chapterId), "chapterId", m.chapterId,
                "ugCollegeName", Store.name(s.ugColleges, m.ugCollegeId), "degreeName", qualification, "rank", null,
                "passoutYear", year, "specialization", edu == null ? null : edu.specialization,
                "universityName", edu == null ? null : Store.name(s.universities, edu.universityId),
                "companyName", work == null ? null : work.companyName, "location", work == null ? null : work.location,
                "countryName", country == null ? null : country.name, "countryCode", AccountApi.nz(m.countryCode),
                "jobTitle", work == null ? null : work.jobTitle, "dateFrom", work == null ? null : work.dateForm,
                "dateUpto", work == null ? null : work.dateUpto,
                "kids", kids, "educationDetails", educations, "workDetails", works, "projects", projects);
    }
}
