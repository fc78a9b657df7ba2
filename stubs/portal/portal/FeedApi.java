// Stand-in for the portal server: posts, likes, follows, events, donations, views, comments and the data/get sync.
package portal;

import static portal.Portal.get;
import static portal.Portal.obj;
import static portal.Portal.post;
import static portal.Portal.toInt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import portal.Portal.Fail;
import portal.Portal.Part;
import portal.Portal.Req;
import portal.Store.Comment;
import portal.Store.Img;
import portal.Store.Like;
import portal.Store.Member;
import portal.Store.Post;
import portal.Store.View;

final class FeedApi {
    private FeedApi() {
    }

    static void routes() {
        get("data/get", FeedApi::data);
        post("Timeline/Create", FeedApi::create);
        get("Post/like/{}", r -> {
            Post p = r.s.post(r.pi(0), r.me);
            Like like = null;
            for (Like l : r.s.likes) if (l.postId == p.id && l.memberId == r.me.id) like = l;
            if (like == null) {
                like = new Like();
                like.id = r.s.nextId();
                like.postId = p.id;
                like.memberId = r.me.id;
                r.s.likes.add(like);
            }
            like.like = !like.like;
            like.mod = p.mod = Store.now();
            return like(like);
        });
        get("Post/follow/{}", r -> {
            Post p = r.s.post(r.pi(0), r.me);
            if (!p.followers.remove(r.me.id)) p.followers.add(r.me.id);
            p.mod = Store.now();
            return obj("following", p.followers.contains(r.me.id));
        });
        get("Post/EventRegister/{}", r -> {
            Post p = r.s.post(r.pi(0), r.me);
            if (p.type != 2) throw new Fail(400, "Not an event");
            if (!p.registered.remove(r.me.id)) p.registered.add(r.me.id);
            p.mod = Store.now();
            return obj("isRegistered", p.registered.contains(r.me.id));
        });
        get("Post/Event/Members/{}", r -> new ArrayList<>(r.s.post(r.pi(0), r.me).registered));
        get("Post/OfferDonation/{}/{}", r -> {
            Post p = r.s.post(r.pi(0), r.me);
            if (p.type != 3) throw new Fail(400, "Not a donation post");
            double offer;
            try {
                offer = Double.parseDouble(r.params.get(1));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Invalid offer");
            }
            if (offer < 0 || Double.isNaN(offer) || Double.isInfinite(offer)) throw new Fail(400, "Invalid offer");
            if (offer == 0) p.offers.remove(r.me.id);
            else p.offers.put(r.me.id, offer);
            p.mod = Store.now();
            return obj("totalOffer", total(p));
        });
        get("Post/Offerings/{}", r -> {
            Post p = r.s.post(r.pi(0), r.me);
            if (p.memberId != r.me.id) throw new Fail(403, "Only the author sees the offerings");
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, Double> e : p.offers.entrySet()) {
                Member m = r.s.member(e.getKey());
                out.add(obj("memberId", m.id, "memberName", m.name, "memberPhoto", m.photo, "offer", e.getValue()));
            }
            return out;
        });
        post("Comment/Create", r -> {
            Integer postId = toInt(r.text("MasterId"), "MasterId"), type = toInt(r.text("Type"), "Type");
            if (postId == null) throw new Fail(400, "Missing MasterId");
            Post p = r.s.post(postId, r.me);
            Comment c = new Comment();
            c.type = type == null ? 2 : type;
            Part file = r.part("file");
            if (c.type == 2) {
                c.text = r.text("Comment");
                if (c.text == null || c.text.trim().isEmpty()) throw new Fail(400, "Empty comment");
            } else if (c.type == 1 || c.type == 3) {
                if (file == null || file.data.length == 0) throw new Fail(400, "Missing file");
                if (c.type == 1) c.voice = r.s.saveFile("commentVoices", file, ".m4a");
                else c.image = r.s.saveFile("commentImages", file, ".jpg");
            } else {
                throw new Fail(400, "Invalid Type");
            }
            c.id = r.s.nextId();
            c.postId = p.id;
            c.memberId = r.me.id;
            c.date = Store.stamp();
            c.mod = p.mod = Store.now();
            r.s.comments.add(c);
            return comment(c, r.me);
        });
    }

    private static Object create(Req r) {
        Post p = new Post();
        Integer type = toInt(r.text("CategoryId"), "CategoryId");
        p.type = type == null ? 1 : type;
        if (p.type < 1 || p.type > 5) throw new Fail(400, "Invalid CategoryId");
        if (p.type == 4 && !r.me.official) throw new Fail(403, "Only officials can post official news");
        p.groupId = toInt(r.text("GroupId"), "GroupId");
        if (p.groupId != null && p.groupId == 0) p.groupId = null;
        if (p.groupId != null && !p.groupId.equals(r.me.batchId) && !p.groupId.equals(r.me.chapterId) && !r.s.isMember(r.me, p.groupId)) {
            throw new Fail(403, "Not a member of this group");
        }
        p.donationType = toInt(r.text("DonationType"), "DonationType");
        p.topic = r.text("Topic");
        Part voice = r.part("voice");
        List<Part> images = new ArrayList<>();
        for (Part i : r.partList("PostImages")) if (i.data.length > 0) images.add(i);
        boolean hasText = p.topic != null && !p.topic.trim().isEmpty();
        if (!hasText && (voice == null || voice.data.length == 0) && images.isEmpty()) throw new Fail(400, "Please type something");
        p.id = r.s.nextId();
        if (voice != null && voice.data.length > 0) p.voice = r.s.saveFile("voices", voice, ".m4a");
        for (Part i : images) {
            Img img = new Img();
            img.id = r.s.nextId();
            img.postId = p.id;
            img.path = r.s.saveFile("images", i, ".jpg");
            p.images.add(img);
        }
        p.memberId = r.me.id;
        p.date = Store.stamp();
        p.mod = Store.now();
        p.followers.add(r.me.id);
        r.s.posts.add(p);
        return postJson(r.s, p, r.me);
    }

    /** model.Main: what the member may see, or with a date only what changed since that day. */
    private static Object data(Req r) {
        String date = r.q("date");
        long since = date == null || date.isEmpty() ? 0 : Store.startOf(Store.day(date, "date"));
        List<Post> seen = new ArrayList<>();
        for (Post p : r.s.posts) {
            if (!r.s.visible(r.me, p)) continue;
            if (p.memberId != r.me.id && !viewed(r.s, p.id, r.me.id)) {
                View v = new View();
                v.id = r.s.nextId();
                v.postId = p.id;
                v.memberId = r.me.id;
                v.mod = p.mod = Store.now();
                r.s.views.add(v);
            }
            if (p.mod >= since) seen.add(p);
        }
        Set<Integer> ids = new HashSet<>(), named = new HashSet<>();
        List<Object> posts = new ArrayList<>(), images = new ArrayList<>(), comments = new ArrayList<>(), likes = new ArrayList<>(),
                views = new ArrayList<>(), counts = new ArrayList<>(), members = new ArrayList<>(), groups = new ArrayList<>();
        for (Post p : seen) {
            ids.add(p.id);
            named.add(p.memberId);
            posts.add(postJson(r.s, p, r.me));
            for (Img i : p.images) images.add(image(i));
            counts.add(obj("postId", p.id, "views", viewCount(r.s, p.id)));
        }
        for (Comment c : r.s.comments) {
            if (ids.contains(c.postId) && c.mod >= since) {
                comments.add(comment(c, r.me));
                named.add(c.memberId);
            }
        }
        for (Like l : r.s.likes) {
            if (ids.contains(l.postId) && l.mod >= since) {
                likes.add(like(l));
                named.add(l.memberId);
            }
        }
        for (View v : r.s.views) {
            if (ids.contains(v.postId) && v.mod >= since) {
                views.add(view(v));
                named.add(v.memberId);
            }
        }
        for (Member m : r.s.members) if (since == 0 || m.mod >= since || named.contains(m.id)) members.add(AccountApi.member(m));
        for (Store.Group g : r.s.groups.values()) if (g.ever.contains(r.me.id) && g.mod >= since) groups.add(GroupApi.group(g, r.me));
        return obj("posts", posts, "postImages", images, "members", members, "comments", comments, "likes", likes,
                "postViewCounts", counts, "postViews", views, "groups", groups);
    }

    private static boolean viewed(Store s, int postId, int memberId) {
        for (View v : s.views) if (v.postId == postId && v.memberId == memberId) return true;
        return false;
    }

    private static int viewCount(Store s, int postId) {
        int n = 0;
        for (View v : s.views) if (v.postId == postId) n++;
        return n;
    }

    private static double total(Post p) {
        double t = 0;
        for (double d : p.offers.values()) t += d;
        return t;
    }

    /** entities.Post as this member sees it. */
    static Map<String, Object> postJson(Store s, Post p, Member me) {
        List<Object> images = new ArrayList<>();
        for (Img i : p.images) images.add(image(i));
        boolean own = p.memberId == me.id;
        return obj("id", p.id, "memberId", p.memberId, "groupId", p.groupId, "type", p.type, "topic", p.topic,
                "voiceOnline", p.voice, "voiceOffline", null, "date", p.date, "postDate", p.date, "views", viewCount(s, p.id),
                "totalRegistration", p.registered.size(), "eventRegistered", p.registered.contains(me.id),
                "totalDonation", total(p), "donationOffer", p.offers.get(me.id), "following", p.followers.contains(me.id),
                "read", own, "voicePlayed", own, "images", images);
    }

    static Map<String, Object> image(Img i) {
        return obj("id", i.id, "postId", i.postId, "imageOnline", i.path, "imageOffline", null);
    }

    static Map<String, Object> comment(Comment c, Member me) {
        return obj("id", c.id, "postId", c.postId, "memberId", c.memberId, "text", c.text, "voiceOnline", c.voice, "voiceOffline", null,
                "imageOnline", c.image, "imageOffline", null, "parentId", c.parentId, "date", c.date,
                "voicePlayed", c.memberId == me.id, "read", c.memberId == me.id);
    }

    static Map<String, Object> like(Like l) {
        return obj("id", l.id, "memberId", l.memberId, "postId", l.postId, "like", l.like);
    }

    static Map<String, Object> view(View v) {
        return obj("id", v.id, "postId", v.postId, "memberId", v.memberId, "isRead", true);
    }
}
