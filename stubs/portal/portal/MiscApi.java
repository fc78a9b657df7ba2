// Stand-in for the portal server: jobs board, HAF offers and status, privacy settings.
package portal;

import static portal.Portal.bool;
import static portal.Portal.dbl;
import static portal.Portal.get;
import static portal.Portal.num;
import static portal.Portal.obj;
import static portal.Portal.post;
import static portal.Portal.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import portal.Portal.Fail;
import portal.Store.Job;
import portal.Store.Member;
import portal.Store.Offer;
import portal.Store.Privacy;

final class MiscApi {
    private static final DateTimeFormatter HAF_DATE = DateTimeFormatter.ofPattern("dd-MM-uuuu");

    private MiscApi() {
    }

    static void routes() {
        get("Jobs", r -> {
            List<Object> out = new ArrayList<>();
            String today = LocalDate.now().toString();
            for (Job j : r.s.jobs) {
                if (j.expiryDate != null && j.expiryDate.compareTo(today) < 0) continue;
                out.add(0, obj("id", j.id, "memberId", j.memberId, "title", j.title, "narration", j.narration, "date", j.date,
                        "expiryDate", j.expiryDate, "appointedMemId", null, "appoinmentDetail", null,
                        "member", AccountApi.member(r.s.member(j.memberId))));
            }
            return out;
        });
        post("Job/Create", r -> {
            JsonObject o = r.json();
            Job j = new Job();
            j.title = str(o, "title");
            j.narration = str(o, "narration");
            if (j.title == null || j.title.trim().isEmpty() || j.narration == null || j.narration.trim().isEmpty()) {
                throw new Fail(400, "Fill Job title and description");
            }
            String expiry = str(o, "expiryDate");
            j.expiryDate = expiry == null || expiry.isEmpty() ? null : Store.day(expiry, "expiryDate").toString();
            j.id = r.s.nextId();
            j.memberId = r.me.id;
            j.date = Store.stamp();
            r.s.jobs.add(j);
            return obj("id", j.id);
        });

        get("HafOffer", r -> {
            Offer o = r.s.hafOffers.get(r.me.id);
            return o == null ? null : obj("id", o.id, "MemberId", o.memberId, "offeredAmount", o.amount, "offeredDate", o.date.format(HAF_DATE));
        });
        post("HafOffer", r -> {
            JsonObject body = r.json();
            Double amount = dbl(body, "offeredAmount");
            if (amount == null || amount <= 0) throw new Fail(400, "Fill amount and date");
            LocalDate date = Store.day(str(body, "offeredDate"), "offeredDate");
            Offer o = r.s.hafOffers.get(r.me.id);
            if (o == null) {
                o = new Offer();
                o.id = r.s.nextId();
                o.memberId = r.me.id;
                r.s.hafOffers.put(r.me.id, o);
            }
            o.amount = amount;
            o.date = date;
            return obj("id", o.id);
        });
        get("HafStatus", r -> {
            int chapterId = r.qi("chapterId");
            if (Store.find(r.s.chapters, chapterId) == null) throw new Fail(404, "No such chapter");
            List<Object> out = new ArrayList<>();
            for (Offer o : r.s.hafOffers.values()) {
                Member m = r.s.member(o.memberId);
                if (m.chapterId == null || m.chapterId != chapterId) continue;
                out.add(obj("memberId", m.id, "offeredDate", o.date.format(HAF_DATE), "offeredAmount", o.amount,
                        "paidAmount", r.s.hafPaid.getOrDefault(m.id, 0.0)));
            }
            return out;
        });

        get("Privacy/Settings", r -> privacy(r.s.privacy(r.me)));
        post("Privacy/Update", r -> {
            JsonElement body = r.jsonAny();
            if (!body.isJsonArray()) throw new Fail(400, "Expected a list");
            List<Privacy> mine = r.s.privacy(r.me);
            List<Runnable> changes = new ArrayList<>();
            for (JsonElement e : body.getAsJsonArray()) {
                if (!e.isJsonObject()) throw new Fail(400, "Expected a list of settings");
                JsonObject o = e.getAsJsonObject();
                Integer category = num(o, "categoryId");
                Privacy p = null;
                for (Privacy x : mine) if (category != null && x.categoryId == category) p = x;
                if (p == null) throw new Fail(400, "Unknown privacy category");
                Privacy target = p;
                changes.add(() -> {
                    target.all = bool(o, "all");
                    target.batch = bool(o, "batch");
                    target.chapter = bool(o, "chapter");
                    target.myNetwork = bool(o, "myNetwork");
                });
            }
            for (Runnable c : changes) c.run();
            r.me.mod = Store.now();
            return privacy(mine);
        });
    }

    private static List<Object> privacy(List<Privacy> list) {
        List<Object> out = new ArrayList<>();
        for (Privacy p : list) {
            out.add(obj("id", p.id, "categoryId", p.categoryId, "all", p.all, "batch", p.batch, "chapter", p.chapter, "myNetwork", p.myNetwork));
        }
        return out;
    }
}
