// Stand-in for the app's servers: the user server (FMUserUrl), the upload server (TTRequestUrl) and the center server (FMCenterUrl) of StubServer.
package com.elvavik.stubserver;

import static com.elvavik.stubserver.StubServer.json;
import static com.elvavik.stubserver.StubStore.arr;
import static com.elvavik.stubserver.StubStore.o;

import com.elvavik.stubserver.StubServer.Req;
import com.elvavik.stubserver.StubServer.Res;
import com.elvavik.stubserver.StubStore.Channel;
import com.elvavik.stubserver.StubStore.ChannelSong;
import com.elvavik.stubserver.StubStore.Fav;
import com.elvavik.stubserver.StubStore.Featured;
import com.elvavik.stubserver.StubStore.Keyword;
import com.elvavik.stubserver.StubStore.Medal;
import com.elvavik.stubserver.StubStore.Prize;
import com.elvavik.stubserver.StubStore.Reply;
import com.elvavik.stubserver.StubStore.Song;
import com.elvavik.stubserver.StubStore.Topic;
import com.elvavik.stubserver.StubStore.Trend;
import com.elvavik.stubserver.StubStore.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StubCenter {
	private final StubStore store;

	StubCenter(StubStore store) { this.store = store; }

	// ---- user server: {"code":1,"msg","data":User}; 303xx for account errors ----
	private static Res user(int code, String msg, JsonObject data) { return json(o("code", code, "msg", msg, "data", data)); }

	Res user(Req r) {
		JsonObject body = r.json == null ? new JsonObject() : r.json;
		JsonObject args = body.has("args") ? body.getAsJsonObject("args") : new JsonObject();
		String method = str(body, "method"), token = str(body, "access_token");
		User me = store.userByToken(token);
		switch (method) {
		case "login": {
			User u = store.userByName(str(args, "user_name"));
			if (u == null) return user(30302, "用户不存在", null);
			if (!StubStore.hash(str(args, "password")).equals(u.password)) return user(30301, "用户名或密码错误", null);
			store.newToken(u);
			return user(1, "登录成功", store.userJson(u, true));
		}
		case "third_sso_login": {
			String via = args.has("via") ? str(args, "via") : str(args, "platform"), openId = str(args, "open_id");
			if (openId.isEmpty() || str(args, "access_token").isEmpty()) return user(30313, "第三方账号登录失败", null);
			User u = null;
			for (User x : store.users.values()) if (via.equals(x.via) && openId.equals(x.openId)) u = x;
			if (u == null) {
				u = new User();
				u.id = store.newUserId(); u.via = via; u.openId = openId; u.userName = via + "_" + openId;
				u.nick = via + "用户" + u.id;
				store.users.put(u.id, u);
			}
			store.newToken(u);
			return user(1, "登录成功", store.userJson(u, true));
		}
		case "register": {
			String name = str(args, "user_name"), nick = str(args, "nick_name");
			if (store.userByName(name) != null) return user(30303, "该邮箱已被注册", null);
			if (!nick.isEmpty() && store.userByNick(nick) != null) return user(30304, "昵称已被使用", null);
			User u = new User();
			u.id = store.newUserId(); u.userName = name; u.password = StubStore.hash(str(args, "password"));
			u.nick = nick.isEmpty() ? name.split("@")[0] : nick;
			store.users.put(u.id, u);
			store.newToken(u);
			return user(1, "注册成功", store.userJson(u, true));
		}
		case "checkname":
			return store.userByNick(str(args, "nick_name")) != null ? user(30304, "昵称已被使用", null) : user(1, "昵称可以使用", null);
		case "alter": {
			if (me == null) return user(30311, "登录已过期，请重新登录", null);
			User byNick = args.has("nick_name") ? store.userByNick(str(args, "nick_name")) : null, byName = args.has("user_name") ? store.userByName(str(args, "user_name")) : null;
			if (byNick != null && byNick != me) return user(30304, "昵称已被使用", null);
			if (byName != null && byName != me) return user(30303, "该邮箱已被注册", null);
			if (args.has("nick_name")) me.nick = str(args, "nick_name");
			if (args.has("user_name")) me.userName = str(args, "user_name");
			if (args.has("sex")) me.sex = args.get("sex").getAsInt();
			if (args.has("birthday")) me.birthday = args.get("birthday").getAsLong();
			if (args.has("password")) me.password = StubStore.hash(str(args, "password"));
			return user(1, "修改成功", store.userJson(me, true));
		}
		case "alter_pwd":
			if (me == null) return user(30311, "登录已过期，请重新登录", null);
			if (!StubStore.hash(str(args, "old_password")).equals(me.password)) return user(30308, "原密码错误", null);
			me.password = StubStore.hash(str(args, "password"));
			return user(1, "密码修改成功", null);
		case "find_pwd": {
			User u = store.userByName(str(args, "user_name"));
			if (u == null) return user(30302, "用户不存在", null);
			return user(1, "重置密码的邮件已发送到 " + u.userName, null);
		}
		case "show":
			return me == null ? user(30311, "登录已过期，请重新登录", null) : user(1, "", store.userJson(me, true));
		default:
			return user(1400, "未知的方法 " + method, null);
		}
	}

	private static String str(JsonObject j, String k) {
		JsonElement e = j.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Stores an uploaded file for /files/up/ and returns its URL. */
	private String save(Req r, String part, String prefix) {
		String fileName = r.fileNames.get(part);
		String name = prefix + "_" + store.newId() + (fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		store.uploads.put(name, r.files.get(part));
		return store.base + "files/up/" + name;
	}

	// ---- upload server: /ttus/user/alter_image/avatar|cover, multipart json_data + image ----
	Res ttus(Req r, String path) {
		JsonObject j = r.p.containsKey("json_data") ? com.google.gson.JsonParser.parseString(r.s("json_data")).getAsJsonObject() : new JsonObject();
		User me = store.userByToken(str(j, "access_token"));
		boolean avatar = path.equals("user/alter_image/avatar");
		if (!avatar && !path.equals("user/alter_image/cover")) return StubServer.notFound();
		if (me == null) return json(o("code", 30311, "msg", "登录已过期，请重新登录"));
		if (!r.files.containsKey("image")) return json(o("code", 30312, "msg", "头像上传失败"));
		String url = save(r, "image", (avatar ? "avatar_" : "cover_") + me.id);
		if (avatar) me.avatar = url; else me.cover = url;
		return json(o("code", 1, "msg", avatar ? "头像修改成功" : "封面修改成功", "url", url, "data", o("url", url)));
	}

	// ---- center server: {"code":200,"msg","time","data"} ----
	static Res ok(Object data) { return json(o("code", 200, "msg", "", "time", System.currentTimeMillis(), "data", data)); }
	static Res err(int code, String msg) { return json(o("code", code, "msg", msg, "time", System.currentTimeMillis(), "data", null)); }

	private static Res list(String key, List<?> all, int size, int page) { return ok(o("count", all.size(), key, arr(StubStore.page(all, size, page)))); }

	private List<JsonObject> channels(List<Channel> list, long viewer) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Channel c : list) out.add(store.channelJson(c, viewer));
		return out;
	}

	private List<Channel> sorted(int ciType, String orderBy) {
		List<Channel> list = new ArrayList<Channel>();
		for (Channel c : store.channels.values()) if (ciType < 0 || c.type == ciType) list.add(c);
		if ("idAsc".equals(orderBy)) list.sort(Comparator.comparingInt(c -> c.id));
		else if ("idDesc".equals(orderBy)) list.sort(Comparator.comparingInt(c -> -c.id));
		else if ("indexDesc".equals(orderBy)) list.sort(Comparator.comparingInt(c -> -store.collectCount(c)));
		else list.sort(Comparator.comparingInt(c -> -c.score));
		return list;
	}

	private List<JsonObject> topics(List<Topic> list) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Topic t : list) out.add(store.topicJson(t));
		return out;
	}

	Res center(Req r, String path) throws Exception {
		long viewer = r.uid();
		int size = r.i("size", 25), page = r.i("page", 1);
		Channel c = store.channels.get(r.i("ciId", -1));
		switch (path) {
		case "channel/info/get.do": {
			if (c == null) return err(1101, "频道不存在");
			JsonObject j = store.channelJson(c, viewer);
			store.lastVisit.put(viewer + ":" + c.id, System.currentTimeMillis());
			return ok(o("channel", j));
		}
		case "channel/list/get.do":
			return list("channels", channels(sorted(r.i("ciType", -1), r.s("orderBy")), viewer), size, page);
		case "channel/hot/get.do":
			return list("channels", channels(sorted(-1, "indexDesc"), viewer), size, page);
		case "channel/select/get.do": {
			List<Channel> sel = new ArrayList<Channel>();
			for (Channel x : sorted(-1, "scoreDesc")) if (x.selected) sel.add(x);
			return list("channels", channels(sel, viewer), size, page);
		}
		case "channel/search/get.do": {
			String kw = r.s("keyword").trim();
			boolean label = r.i("type", 1) == 3;
			List<Channel> found = new ArrayList<Channel>();
			for (Channel x : sorted(-1, "scoreDesc"))
				if (label ? x.labels.contains(kw) : !kw.isEmpty() && (x.name.contains(kw) || x.intro.contains(kw) || String.join(" ", x.labels).contains(kw))) found.add(x);
			if (!label && !kw.isEmpty()) {
				Keyword k = null;
				for (Keyword x : store.seed.keywords) if (x.word.equals(kw)) k = x;
				if (k == null) { k = new Keyword(); k.word = kw; store.seed.keywords.add(k); }
				k.hits++;
			}
			return list("channels", channels(found, viewer), r.i("size", 100), 1);
		}
		case "classify/get.do": {
			int count = 0;
			List<JsonObject> groups = new ArrayList<JsonObject>();
			for (JsonObject g : store.seed.classify) {
				List<JsonObject> labels = new ArrayList<JsonObject>();
				for (JsonElement l : g.getAsJsonArray("labels")) labels.add(o("liName", l.getAsString()));
				count += labels.size();
				groups.add(o("sliName", g.get("name").getAsString(), "labelInfos", arr(labels)));
			}
			return ok(o("count", count, "classify", arr(groups)));
		}
		case "featured/list/get.do": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (Featured f : store.seed.featured) {
				List<JsonObject> items = featuredItems(f, viewer);
				out.add(o("ffcId", f.id, "ffcName", f.name, "ffcCode", f.code, "ffcCodeName", f.codeName, "ffcIco", store.img("featured_" + f.id),
						"ffcLayoutType", f.layout, "ffcShowNumber", f.show, "ffcLineShowNumber", f.line, "ffcMoreShow", f.more && items.size() > f.show,
						"ffcBottomLine", f.bottomLine, "items", arr(items.subList(0, Math.min(f.show, items.size())))));
			}
			return ok(o("classifys", arr(out)));
		}
		case "featured/item/list/get.do":
			for (Featured f : store.seed.featured) if (f.id == r.i("ffcId", -1)) return list("items", featuredItems(f, viewer), size, page);
			return err(1101, "栏目不存在");
		case "keyword/hot/list/get.do": {
			List<Keyword> ks = new ArrayList<Keyword>(store.seed.keywords);
			ks.sort((a, b) -> b.hits - a.hits);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (Keyword k : StubStore.page(ks, size, 1)) out.add(o("chkKeyword", k.word, "chkHitCount", k.hits));
			return ok(o("count", out.size(), "keywords", arr(out)));
		}
		case "topic/list/get.do": {
			if (c == null) return err(1101, "频道不存在");
			boolean discussion = r.i("type", 1) == 1;
			List<Topic> list = new ArrayList<Topic>();
			for (Topic t : store.topics.values()) if (t.ci == c.id && discussion == (t.songId == null)) list.add(t);
			if (discussion) list.sort((a, b) -> a.top != b.top ? (a.top ? -1 : 1) : Long.compare(b.lastReply, a.lastReply));
			else list.sort((a, b) -> Long.compare(b.id, a.id));
			return list("topics", topics(list), size, page);
		}
		case "topic/get.do": {
			Topic t = store.topics.get(r.l("ctId", -1));
			if (t == null) return err(1404, "话题不存在或已被删除");
			t.clicks++;
			return ok(o("topic", store.topicJson(t)));
		}
		case "topic/v2/post":
			return postTopic(r, c);
		case "topic/delete.do": {
			Topic t = store.topics.get(r.l("ctId", -1));
			if (t == null) return err(1404, "话题不存在或已被删除");
			Channel tc = store.channels.get(t.ci);
			if (viewer != t.uid && !store.isManager(tc, viewer)) return err(1403, "没有权限");
			store.topics.remove(t.id);
			store.replies.values().removeIf(x -> x.ctId == t.id);
			if (viewer != t.uid) trend(t.ci, 2, viewer, "删除了话题：" + t.title + t.content);
			return ok(null);
		}
		case "reply/list/get.do": {
			List<Reply> list = new ArrayList<Reply>();
			for (Reply x : store.replies.values()) if (x.ctId == r.l("ctId", -1)) list.add(x);
			if ("idDesc".equals(r.s("orderBy"))) list.sort((a, b) -> Long.compare(b.id, a.id));
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (Reply x : list) out.add(store.replyJson(x));
			return list("replys", out, size, page);
		}
		case "reply/v2/post": {
			Topic t = store.topics.get(r.l("ctId", -1));
			long tuid = r.l("tuid", 0);
			if (!store.users.containsKey(tuid)) return err(1401, "请先登录");
			if (t == null) return err(1404, "话题不存在或已被删除");
			if (r.s("content").trim().isEmpty() && !r.files.containsKey("replyImg")) return err(1400, "内容不能为空");
			Reply x = new Reply();
			x.id = store.newId(); x.uid = tuid; x.ctId = t.id; x.ci = t.ci; x.content = r.s("content"); x.toUid = r.l("toTuid", -1);
			x.created = t.lastReply = System.currentTimeMillis();
			if (r.files.containsKey("replyImg")) x.img = save(r, "replyImg", "reply");
			store.replies.put(x.id, x);
			String nick = store.users.get(tuid).nick;
			if (t.uid != tuid) store.push(t.uid, nick + " 回复了你的话题", x.content, "", 3, t.id, t.ci, 0);
			if (x.toUid > 0 && x.toUid != tuid && x.toUid != t.uid) store.push(x.toUid, nick + " 回复了你", x.content, "", 4, t.id, t.ci, 0);
			return ok(o("ctId", t.id, "crId", x.id, "prizeInfo", null));
		}
		case "reply/delete.do": {
			Reply x = store.replies.get(r.l("crId", -1));
			if (x == null) return err(1404, "回复不存在或已被删除");
			Topic t = store.topics.get(x.ctId);
			if (viewer != x.uid && (t == null || viewer != t.uid) && !store.isManager(store.channels.get(x.ci), viewer)) return err(1403, "没有权限");
			store.replies.remove(x.id);
			return ok(null);
		}
		case "complain/post.do":
		case "feedback/post.do": {
			Map<String, String> row = new HashMap<String, String>(r.p);
			row.put("time", StubStore.date(System.currentTimeMillis()));
			(path.startsWith("complain") ? store.complaints : store.feedback).add(row);
			return ok(null);
		}
		case "trends/list/get.do": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (int i = store.trends.size() - 1; i >= 0; i--) {
				Trend t = store.trends.get(i);
				if (t.ci == r.i("ciId", -1)) out.add(o("ctlRemark", t.remark, "ctlType", t.type, "ctlStatus", 1, "ctlCreateTime", StubStore.date(t.created),
						"ctlCiId", t.ci, "user", store.smallUser(t.uid, false)));
			}
			return list("trends", out, size, page);
		}
		case "csong/list/get.do": {
			if (c == null) return err(1101, "频道不存在");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (ChannelSong cs : c.pool) {
				Song s = store.songs.get(cs.musicId);
				out.add(o("csId", cs.csId, "csCiId", c.id, "csPlayCountTotal", store.stats(s.id)[0], "song", o("siId", s.id, "siName", s.title, "siSinger", s.singer, "siSingerTtid", s.singerId)));
			}
			return list("csongs", out, size, page);
		}
		case "csong/contribute/list/get.do":
			return c == null ? err(1101, "频道不存在") : list("contributor", store.contributors(c), size, page);
		case "manager/list/get.do": {
			if (c == null) return err(1101, "频道不存在");
			List<JsonObject> out = new ArrayList<JsonObject>();
			out.add(store.smallUser(c.creator, false));
			for (Long m : c.managers) out.add(store.smallUser(m, false));
			return list("managers", out, size, page);
		}
		case "subject/v2/post": {
			long tuid = r.l("tuid", 0);
			String name = r.s("name").trim();
			if (!store.users.containsKey(tuid)) return err(1401, "请先登录");
			if (name.isEmpty()) return err(1400, "请填写主题名称");
			for (Channel x : store.channels.values()) if (x.name.equals(name)) return err(1102, "主题已存在");
			Channel s = new Channel();
			s.id = store.channels.size() == 0 ? 1 : java.util.Collections.max(store.channels.keySet()) + 1;
			s.name = name; s.intro = r.s("intro"); s.type = 4; s.creator = tuid; s.allowPost = s.allowAddSong = true;
			s.created = StubStore.date(System.currentTimeMillis());
			if (r.files.containsKey("applyImg")) s.img = save(r, "applyImg", "subject");
			store.channels.put(s.id, s);
			store.push(tuid, "主题申请已通过", "你申请的主题「" + name + "」已经创建", "", 5, 0, s.id, 1);
			return ok(o("ciId", s.id));
		}
		case "prize/get.do": {
			if (c == null) return err(1101, "频道不存在");
			long tuid = r.l("tuid", 0);
			for (Prize p : c.prizes) {
				if (p.id != r.i("piId", -1)) continue;
				if (p.winners.contains(tuid)) return err(1102, "已经领取过了");
				if (p.used >= p.total) return err(1103, "奖品已经领完了");
				p.used++;
				p.winners.add(tuid);
				return ok(o("prizeInfo", store.prizeJson(p)));
			}
			return err(1101, "奖品不存在");
		}
		case "user/topic/list/get.do": {
			boolean music = "music".equals(r.s("type"));
			List<Topic> list = new ArrayList<Topic>();
			for (Topic t : store.topics.values()) if (t.uid == r.l("tuid", 0) && (t.songId != null) == music) list.add(t);
			list.sort((a, b) -> Long.compare(b.id, a.id));
			return list("topics", topics(list), size, page);
		}
		case "user/info/get.do": {
			long tuid = r.l("tuid", 0);
			User u = store.users.get(tuid);
			if (u == null) return err(1101, "用户不存在");
			int themes = 0;
			for (Fav f : store.favChannels) if (f.uid == tuid && store.channels.containsKey(f.ci) && store.channels.get(f.ci).type == 4) themes++;
			List<JsonObject> medals = new ArrayList<JsonObject>();
			for (Medal m : store.medalsOf(tuid, -1)) medals.add(o("umId", m.id));
			long score = store.score(tuid);
			JsonObject info = store.smallUser(tuid, false);
			info.addProperty("postMusicCount", store.topicCount(tuid, -1, true));
			info.addProperty("postTopicCount", store.topicCount(tuid, -1, false));
			info.addProperty("concernUserCount", store.followsOf(tuid).size());
			info.addProperty("fansUserCount", store.fansOf(tuid).size());
			info.addProperty("concernThemeCount", themes);
			info.addProperty("concernStatus", store.followsOf(viewer).contains(tuid) ? 1 : 0);
			info.add("score", o("usGiId", 1 + score / 50, "usScore", score));
			info.add("medals", arr(medals));
			return ok(o("user", info));
		}
		case "medals/list/get.do": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (Medal m : store.seed.medals) out.add(store.medalJson(m));
			return ok(o("medals", arr(out)));
		}
		case "medals/get.do": {
			if (!store.users.containsKey(r.l("tuid", 0))) return err(1101, "用户不存在");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (Medal m : store.medalsOf(r.l("tuid", 0), r.i("ciId", -1))) out.add(store.medalJson(m));
			return ok(o("medals", arr(out)));
		}
		case "fans/list/get.do": {
			long fansOf = r.l("fansUid", 0), followingOf = r.l("followingUid", 0);
			List<Long> ids = fansOf != 0 ? store.fansOf(fansOf) : new ArrayList<Long>(store.followsOf(followingOf));
			long owner = fansOf != 0 ? fansOf : followingOf;
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (Long id : ids)
				out.add(o("ufId", id, "ufIsMutual", store.followsOf(id).contains(owner) && store.followsOf(owner).contains(id),
						"concernStatus", store.followsOf(viewer).contains(id) ? 0 : 1, "user", store.smallUser(id, false)));
			return list("fans", out, size, page);
		}
		case "fans/add.do":
		case "fans/delete.do": {
			long tuid = r.l("tuid", 0), to = r.l("toTuid", 0);
			if (!store.users.containsKey(tuid)) return err(1401, "请先登录");
			if (!store.users.containsKey(to)) return err(1101, "用户不存在");
			if (tuid == to) return err(1400, "不能关注自己");
			if (path.startsWith("fans/add")) {
				if (!store.followsOf(tuid).add(to)) return err(1102, "已经关注过了");
			} else if (!store.followsOf(tuid).remove(to)) return err(1404, "没有关注该用户");
			return ok(null);
		}
		case "channel/collect/add.do":
		case "channel/collect/delete.do":
		case "song/collect/add.do":
		case "song/collect/delete.do":
		case "song/hate/add.do":
			return collect(r, path, c);
		case "channel/collect/list/get.do": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			int ciType = r.i("ciType", -1);
			for (Fav f : store.favChannels) {
				Channel fc = store.channels.get(f.ci);
				if (f.uid == r.l("tuid", 0) && fc != null && (ciType < 0 || fc.type == ciType))
					out.add(o("uccId", f.id, "uccTuid", f.uid, "uccRemark", f.remark, "uccCreateTime", StubStore.date(f.created), "channel", store.channelJson(fc, viewer)));
			}
			return ok(o("count", out.size(), "collects", arr(out)));
		}
		case "song/collect/list/get.do": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (Fav f : store.favSongs)
				if (f.uid == r.l("tuid", 0)) out.add(o("uscTuid", f.uid, "uscRemark", f.remark, "uscCreateTime", StubStore.date(f.created), "uscCiId", f.ci,
						"song", store.songData(store.songs.get(f.musicId))));
			return ok(o("count", out.size(), "collects", arr(out)));
		}
		case "version/get.do": {
			JsonObject u = store.seed.update;
			long latest = u.get("versionNumber").getAsLong();
			if (r.l("appV", 0) >= latest) return ok(null);
			return ok(o("versionNumber", latest, "versioIntro", u.get("intro").getAsString(), "versionType", u.get("type").getAsString(),
					"fileUrl", store.base + "files/apk/" + latest + ".apk", "alertIntervalDay", u.get("alertIntervalDay").getAsInt()));
		}
		default:
			return StubServer.notFound();
		}
	}

	private void trend(int ci, int type, long uid, String remark) {
		Trend t = new Trend();
		t.ci = ci; t.type = type; t.uid = uid; t.remark = remark; t.created = System.currentTimeMillis();
		store.trends.add(t);
	}

	private Res postTopic(Req r, Channel c) {
		long tuid = r.l("tuid", 0);
		if (!store.users.containsKey(tuid)) return err(1401, "请先登录");
		if (c == null) return err(1101, "频道不存在");
		if (!c.allowPost) return err(1403, "该频道不允许发帖");
		Song song = r.p.containsKey("siTtid") ? store.songs.get(r.l("siTtid", -1)) : null;
		if (r.p.containsKey("siTtid") && song == null) return err(1101, "歌曲不存在");
		if (c.type == 4 && song == null) return err(1400, "主题帖需要添加一首歌");
		if (song == null && r.s("content").trim().isEmpty() && r.s("topic").trim().isEmpty()) return err(1400, "内容不能为空");
		Topic t = new Topic();
		t.id = store.newId(); t.uid = tuid; t.ci = c.id; t.title = r.s("topic"); t.content = r.s("content");
		t.created = t.lastReply = System.currentTimeMillis();
		if (song != null) {
			t.songId = song.id;
			if (c.allowAddSong) { store.addToPool(c, song.id, tuid, t.created); trend(c.id, 1, tuid, "添加了歌曲：" + song.title); }
		}
		if (r.files.containsKey("topicImg")) t.img = save(r, "topicImg", "topic");
		store.topics.put(t.id, t);
		Prize prize = null;
		for (Prize p : c.prizes) if (prize == null && p.used < p.total && !p.winners.contains(tuid)) prize = p;
		return ok(o("ctId", t.id, "crId", 0, "prizeInfo", prize == null ? null : store.prizeJson(prize)));
	}

	/** Favourite channels and songs, and hated songs: 1102 when already there, 1404 when deleting what is not there. */
	private Res collect(Req r, String path, Channel c) {
		long tuid = r.l("tuid", 0), siId = r.l("siId", 0);
		if (!store.users.containsKey(tuid)) return err(1401, "请先登录");
		boolean channel = path.startsWith("channel"), add = path.contains("/add");
		if (channel ? c == null : !store.songs.containsKey(siId)) return err(1101, channel ? "频道不存在" : "歌曲不存在");
		List<Fav> table = channel ? store.favChannels : path.startsWith("song/hate") ? store.hated : store.favSongs;
		Fav found = null;
		for (Fav f : table) if (f.uid == tuid && (channel ? f.ci == c.id : f.musicId == siId)) found = f;
		if (!add) {
			if (found == null) return err(1404, "记录不存在");
			table.remove(found);
			return ok(null);
		}
		if (found != null) return json(o("code", 1102, "msg", "已经添加过了", "time", found.created, "data", o("uccId", found.id)));
		Fav f = new Fav();
		f.id = store.newId(); f.uid = tuid; f.ci = channel ? c.id : r.i("ciId", 0); f.musicId = siId; f.remark = r.s("remark");
		f.created = System.currentTimeMillis();
		table.add(f);
		return json(o("code", 200, "msg", "", "time", f.created, "data", o("uccId", f.id)));
	}

	private List<JsonObject> featuredItems(Featured f, long viewer) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		if (f.items != null) {
			for (JsonObject i : f.items) {
				int type = i.get("type").getAsInt(), ci = i.has("ci") ? i.get("ci").getAsInt() : 0;
				Channel c = store.channels.get(ci);
				items.add(o("ffiType", type, "ffiCiId", ci, "ffiSourceId", ci, "ffiName", i.get("name").getAsString(), "ffiImg", store.img("feature_" + f.id + "_" + items.size()),
						"ffiUrl", i.has("url") ? store.url(i.get("url").getAsString()) : "", "channel", c == null ? null : store.channelJson(c, viewer)));
			}
		} else if (f.code.equals("topic")) {
			List<Topic> hot = new ArrayList<Topic>(store.topics.values());
			Map<Long, Integer> replyCount = new HashMap<Long, Integer>();
			for (Reply x : store.replies.values()) replyCount.merge(x.ctId, 1, Integer::sum);
			hot.sort((a, b) -> replyCount.getOrDefault(b.id, 0) - replyCount.getOrDefault(a.id, 0));
			for (Topic t : hot)
				items.add(o("ffiType", 2, "ffiCiId", t.ci, "ffiSourceId", t.id, "ffiName", t.title.isEmpty() ? t.content : t.title,
						"ffiImg", t.img != null ? t.img : store.img("user_" + t.uid), "ffiUrl", "", "channel", store.channelJson(store.channels.get(t.ci), viewer)));
		} else {
			int ciType = f.code.equals("hot_theme") ? 4 : "talking_channel".equals(f.codeName) ? 2 : "hot_channel".equals(f.codeName) ? 1 : -1;
			for (Channel c : sorted(ciType, "new_channel".equals(f.codeName) ? "idDesc" : "scoreDesc"))
				if (ciType >= 0 || c.type != 4)
					items.add(o("ffiType", c.type == 4 ? 4 : 1, "ffiCiId", c.id, "ffiSourceId", c.id, "ffiName", c.name, "ffiImg", store.img("channel_" + c.id),
							"ffiUrl", "", "channel", store.channelJson(c, viewer)));
		}
		return items;
	}
}
