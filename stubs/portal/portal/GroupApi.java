// Stand-in for the portal server: groups (create, edit, members, admins, leave).
package portal;

import static portal.Portal.get;
import static portal.Portal.obj;
import static portal.Portal.post;
import static portal.Portal.toInt;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import portal.Portal.Fail;
import portal.Portal.Part;
import portal.Portal.Req;
import portal.Store.Group;
import portal.Store.Member;

final class GroupApi {
    private GroupApi() {
    }

    static void routes() {
        post("Group/create", r -> {
            String name = r.text("groupName");
            if (name == null || name.trim().isEmpty()) throw new Fail(400, "Group name can't be empty");
            Group g = new Group();
            Integer type = toInt(r.text("openOrClosed"), "openOrClosed");
            g.openOrClosed = type == null ? 1 : type;
            g.members.put(r.me.id, true);
            for (Part part : r.partList("members")) {
                // Retrofit sends a List @Part as one part per element; a JSON array is read too
                JsonElement ids;
                try {
                    ids = new JsonParser().parse(part.text());
                } catch (RuntimeException e) {
                    throw new Fail(400, "Invalid members");
                }
                for (JsonElement e : ids.isJsonArray() ? ids.getAsJsonArray() : Collections.singletonList(ids)) {
                    g.members.putIfAbsent(r.s.memberOr404(toInt(e.getAsString(), "members")).id, false);
                }
            }
            g.id = r.s.nextGroupId();
            g.name = name.trim();
            g.description = r.text("description");
            Part image = r.part("image");
            if (image != null && image.data.length > 0) g.image = r.s.saveFile("group_images", image, ".jpg");
            g.ever.addAll(g.members.keySet());
            g.mod = Store.now();
            r.s.groups.put(g.id, g);
            return group(g, r.me);
        });
        post("Group/Edit", r -> {
            Integer id = toInt(r.text("GroupId"), "GroupId");
            if (id == null) throw new Fail(400, "Missing GroupId");
            Group g = admin(r, id);
            String name = r.text("name");
            if (name == null || name.trim().isEmpty()) throw new Fail(400, "Group name can't be blank");
            g.name = name.trim();
            if (r.text("description") != null) g.description = r.text("description");
            Part image = r.part("image");
            if (image != null && image.data.length > 0) g.image = r.s.saveFile("group_images", image, ".jpg");
            g.mod = Store.now();
            return group(g, r.me);
        });
        get("Group/members", r -> {
            Group g = r.s.group(r.qi("id"));
            if (!g.members.containsKey(r.me.id)) throw new Fail(403, "Not a member of this group");
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, Boolean> e : g.members.entrySet()) {
                Map<String, Object> m = AccountApi.member(r.s.member(e.getKey()));
                m.put("isAdmin", e.getValue());
                out.add(m);
            }
            return out;
        });
        get("Group/AddMember", r -> {
            Group g = admin(r, r.qi("GroupId"));
            Member m = r.s.memberOr404(r.qi("MemberId"));
            if (g.members.containsKey(m.id)) throw new Fail(400, "Already a member");
            g.members.put(m.id, false);
            g.ever.add(m.id);
            g.mod = Store.now();
            return obj();
        });
        get("Group/remove", r -> {
            int memberId = r.qi("memberId");
            Group g = r.s.group(r.qi("groupId"));
            if (memberId != r.me.id) admin(r, g.id);
            if (g.members.remove(memberId) == null) throw new Fail(400, "Not a member of this group");
            g.mod = Store.now();
            return obj();
        });
        get("Group/ToggleAdmin", r -> {
            Group g = admin(r, r.qi("GroupId"));
            int memberId = r.qi("MemberId");
            Boolean isAdmin = g.members.get(memberId);
            if (isAdmin == null) throw new Fail(400, "Not a member of this group");
            g.members.put(memberId, !isAdmin);
            g.mod = Store.now();
            return obj("isAdmin", !isAdmin);
        });
    }

    private static Group admin(Req r, int groupId) {
        Group g = r.s.group(groupId);
        if (!Boolean.TRUE.equals(g.members.get(r.me.id))) throw new Fail(403, "Only group admins can do this");
        return g;
    }

    /** entities.Group as this member sees it. */
    static Map<String, Object> group(Group g, Member me) {
        return obj("id", g.id, "name", g.name, "discription", g.description, "image", g.image, "imageOffline", null,
                "isAdmin", Boolean.TRUE.equals(g.members.get(me.id)), "isGroupMember", g.members.containsKey(me.id));
    }
}
