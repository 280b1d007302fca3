// Stand-in for the app's back end (not available): the actions of channels.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Channels live in the list "channels" (channel_id, user_id of the chief editor, title, desc,
 * title_image, tags, the settings allow_join, allow_pos, need_audit, ..., column_info...), newest
 * first; their members in "channel_members" (channel_id, user_id, member_type: 1 chief editor); the operator's
 * picks for "more channels" in "selected_channels" (channel_id, tag 1 official / 2 special).
 * Error codes: error_888 missing parameter, error_306 not logged in, error_2001 the title is taken,
 * error_2002 no such channel.
 */
public final class ChannelActions {
    private ChannelActions() {
    }

    public static void register(StubServer s) {
        // whether a channel title is still free
        s.on("Channel/check_channel_unique", c -> {
            c.need("title");
            if (!Call.where(c.store.list("channels"), "title", c.p("title")).isEmpty()) {
                throw new Call.Fail("error_2001", "channel title already taken");
            }
            return map("title", c.p("title"));
        });
        // a new channel; its creator is its chief editor
        s.on("Channel/add_channel", c -> {
            c.need("title", "title_image", "desc", "tags");
            Map<String, Object> u = c.needUser();
            if (!Call.where(c.store.list("channels"), "title", c.p("title")).isEmpty()) {
                throw new Call.Fail("error_2001", "channel title already taken");
            }
            String id = c.store.newId();
            Map<String, Object> ch = map("channel_id", id, "user_id", u.get("user_id"), "title", c.p("title"),
                    "desc", c.p("desc"), "title_image", c.p("title_image"), "tags", c.p("tags"));
            for (String k : new String[]{"allow_join", "allow_pos", "need_audit", "drama_need_audit", "game_need_audit"}) {
                ch.put(k, c.num(k, 0));
            }
            for (String k : new String[]{"column_info", "drama_column_info", "game_column_info"}) {
                ch.put(k, c.p(k));
            }
            c.store.list("channels").add(0, ch);
            c.store.list("channel_members").add(map("channel_id", id, "user_id", u.get("user_id"), "member_type", 1));
            Map<String, Object> out = new LinkedHashMap<>(ch);
            out.put("member_type", 1);
            out.put("allow_apply", ch.get("allow_join"));
            return out;
        });
        // a channel's settings, as its settings screen shows them
        s.on("Channel/get_channel_info", c -> {
            c.need("channel_id");
            Map<String, Object> ch = channel(c, c.p("channel_id"));
            Map<String, Object> out = map("channel_id", ch.get("channel_id"), "title", ch.get("title"), "desc", ch.get("desc"),
                    "title_image", ch.get("title_image"), "tag_list", tagList(c, ch));
            for (String k : new String[]{"allow_join", "allow_pos", "need_audit", "drama_need_audit", "game_need_audit"}) {
                out.put(k, Call.num(ch.get(k)));
            }
            for (String k : new String[]{"column_id", "drama_column_id", "game_column_id"}) {
                out.put(k, ch.getOrDefault(k, "0"));
            }
            return out;
        });
        // the channels the operator picks for the home's "more channels" ("selected_channels": channel_id, tag 1 official
        // / 2 special), in that order, with their followers and works
        s.on("Channel/get_selected_channel_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pick : c.store.list("selected_channels")) {
                for (Map<String, Object> ch : Call.where(c.store.list("channels"), "channel_id", pick.get("channel_id"))) {
                    out.add(map("channel_id", ch.get("channel_id"), "title", ch.get("title"), "desc", ch.get("desc"),
                            "title_image", ch.get("title_image"), "tags", ch.getOrDefault("tags", ""), "tag_list", tagList(c, ch),
                            "tag", Call.num(pick.get("tag")), "content_num", ChannelAndSerialActions.worksNum(c, ch),
                            "follow_num", Call.where(c.store.list("channel_follows"), "channel_id", ch.get("channel_id")).size()));
                }
            }
            return map("list", c.page(out));
        });
        // its chief editor saves the settings
        s.on("Channel/edit_channel", c -> {
            c.need("channel_id", "title");
            Map<String, Object> ch = channel(c, c.p("channel_id"));
            Map<String, Object> chief = ChannelAndSerialActions.member(c, ch.get("channel_id"), c.needUser().get("user_id"));
            if (chief == null || !"1".equals(String.valueOf(chief.get("member_type")))) {
                throw new Call.Fail("error_2007", "not the chief editor of the channel");
            }
            for (Map<String, Object> other : Call.where(c.store.list("channels"), "title", c.p("title"))) {
                if (other != ch) throw new Call.Fail("error_2001", "channel title already taken");
            }
            for (String k : new String[]{"title", "desc", "title_image", "tags", "column_id", "drama_column_id", "game_column_id"}) {
                if (!c.p(k).isEmpty()) ch.put(k, c.p(k));
            }
            for (String k : new String[]{"allow_join", "allow_pos", "need_audit", "drama_need_audit", "game_need_audit"}) {
                ch.put(k, c.num(k, Call.num(ch.get(k))));
            }
            return map("channel_id", ch.get("channel_id"));
        });
        // a channel's inside page for one of its members, with its unread messages; its managers
        // (member_type 1 or 4) see how many applications and works wait for them ("" when none)
        s.on("Channel/get_inner_channel_info", c -> {
            c.need("channel_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> ch = channel(c, c.p("channel_id"));
            List<Map<String, Object>> me = Call.where(Call.where(c.store.list("channel_members"), "channel_id", ch.get("channel_id")),
                    "user_id", u.get("user_id"));
            boolean manager = !me.isEmpty() && (Call.num(me.get(0).get("member_type")) == 1 || Call.num(me.get(0).get("member_type")) == 4);
            int applies = manager ? Call.where(Call.where(c.store.list("channel_member_applies"), "channel_id", ch.get("channel_id")), "status", "1").size() : 0;
            int works = manager ? Call.where(Call.where(c.store.list("channel_manuscripts"), "channel_id", ch.get("channel_id")), "status", 1).size() : 0;
            // the channel's messages the member has not listed yet (see Channel/channel_noti)
            int unread = 0;
            for (Map<String, Object> n : me.isEmpty() ? new ArrayList<Map<String, Object>>() : Call.where(c.store.list("channel_notices"), "channel_id", ch.get("channel_id"))) {
                if (Call.where(Call.where(c.store.list("channel_notice_reads"), "user_id", u.get("user_id")), "id", n.get("id")).isEmpty()) unread++;
            }
            return map("channel_id", ch.get("channel_id"), "title_image", ch.get("title_image"),
                    "member_type", me.isEmpty() ? 0 : me.get(0).get("member_type"), "greeting", "", "reward_new", "0",
                    "member_apply_new", applies > 0 ? String.valueOf(applies) : "", "content_apply_new", works > 0 ? String.valueOf(works) : "",
                    "content_invite_new", 0, "intro_url", "", "unreadCount", unread,
                    "task_list", new ArrayList<>());
        });
    }

    /** A channel's tags ({tag_id, tag_name}) from its comma-joined tag ids. */
    private static List<Map<String, Object>> tagList(Call c, Map<String, Object> ch) {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (String t : String.valueOf(ch.getOrDefault("tags", "")).split(",")) {
            for (Map<String, Object> tag : c.store.list("tags")) {
                if (!t.isEmpty() && t.equals(String.valueOf(tag.getOrDefault("tag_id", tag.get("id"))))) {
                    tags.add(map("tag_id", t, "tag_name", tag.getOrDefault("tag_name", tag.get("name"))));
                }
            }
        }
        return tags;
    }

    static Map<String, Object> channel(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("channels"), "channel_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_2002", "no such channel");
        return found.get(0);
    }
}
