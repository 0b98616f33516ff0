// Stand-in for the app's servers: play stream, DSD, push, weather, search, lyric, web-page and statistics hosts of StubServer.
package com.elvavik.stubserver;

import static com.elvavik.stubserver.StubCenter.err;
import static com.elvavik.stubserver.StubCenter.ok;
import static com.elvavik.stubserver.StubServer.json;
import static com.elvavik.stubserver.StubServer.text;
import static com.elvavik.stubserver.StubStore.arr;
import static com.elvavik.stubserver.StubStore.o;

import com.elvavik.stubserver.StubServer.Req;
import com.elvavik.stubserver.StubServer.Res;
import com.elvavik.stubserver.StubStore.Channel;
import com.elvavik.stubserver.StubStore.ChannelSong;
import com.elvavik.stubserver.StubStore.Fav;
import com.elvavik.stubserver.StubStore.Msg;
import com.elvavik.stubserver.StubStore.PlayState;
import com.elvavik.stubserver.StubStore.Plugin;
import com.elvavik.stubserver.StubStore.Song;
import com.elvavik.stubserver.StubStore.Weather;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class StubStream {
	private static final String[] QUALITY_NAMES = {"", "流畅", "标准", "高品质"};
	private final StubStore store;

	StubStream(StubStore store) { this.store = store; }

	Res handle(Req r, String host, String path) throws Exception {
		switch (host) {
		case "playstream": return play(r, path);
		case "dsd": return dsd(r, path);
		case "push": return push(r, path);
		case "weather": return path.equals("v1/weather/get.json") ? weather(r.i("AreaID", 0)) : null;
		case "search": return search(r, path);
		case "lrc": return lyric(r, path);
		case "web": return web(r, path);
		case "collect": return path.equals("app_client/index.html") && r.json != null ? collect(r.json) : null;
		default: return null;
		}
	}

	// ---- play stream: {"Code":200,"Next","Next2","CacheList","CacheDuration"} ----
	private static Res code(int code) { return json(o("Code", code)); }

	private Res play(Req r, String path) {
		long uid = r.l("UserID", 0);
		Channel c = store.channels.get(r.i("ChannelID", -1));
		int q = r.i("Quality", 1);
		Song asked = store.songs.get(r.l("MusicID", -1));
		switch (path) {
		case "v2/MusicID2FileInfo/get.json":
			return asked == null ? code(1404) : json(o("Code", 200, "Music", songJson(asked, r.i("ChannelID", 0), 0, q, null)));
		case "v2/MusicID2FileInfoV2/get.json": {
			if (asked == null) return code(1404);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (int i = 1; i <= 3; i++)
				list.add(o("url", store.songUrl(asked, i), "bitrate", StubStore.bitrate(i), "Duration", asked.durationMs, "duration", mmss(asked.durationMs),
						"size", mb(StubStore.fileSize(asked, i)), "FileSize", StubStore.fileSize(asked, i), "format", "wav", "type", i, "type_description", QUALITY_NAMES[i]));
			return json(o("Code", 200, "data", arr(List.of(o("song_id", asked.id, "singer_id", asked.singerId, "MusicID", asked.id, "song_name", asked.title,
					"singer_name", asked.singer, "audition_list", arr(list))))));
		}
		case "v2/SetPause/post.json":
			report(uid, r.l("OldMusicID", 0), r.i("OldPlayedMSeconds", 0), r.b("OldSkipped"), r.b("OldLoved"), r.b("OldHated"), false);
			return code(200);
		case "v2/Off2Online/post.json":
			for (String id : csv(r.s("OldPlayedList"))) report(uid, Long.parseLong(id), 0, false, false, false, true);
			for (String id : csv(r.s("OldSkippedList"))) store.stats(Long.parseLong(id))[1]++;
			for (String id : csv(r.s("OldLovedList"))) store.stats(Long.parseLong(id))[2]++;
			for (String id : csv(r.s("OldHatedList"))) report(uid, Long.parseLong(id), 0, false, false, true, false);
			break;
		case "v2/PlayAuto/post.json":
		case "v1/channel/playstream/get.json":
			report(uid, r.l("OldMusicID", 0), r.i("OldPlayedMSeconds", 0), r.b("OldSkipped"), r.b("OldLoved"), r.b("OldHated"), true);
			break;
		case "v2/PlayManual/post.json":
			report(uid, r.l("OldMusicID", 0), r.i("OldPlayedMSeconds", 0), true, false, false, true);
			break;
		case "v2/PlayOnDemand/post.json":
			if (asked == null) return code(1404);
			break;
		case "v2/GetCacheList/get.json":
			break;
		default:
			return null;
		}
		if (c == null) return code(1404);
		PlayState st = state(r, uid, c.id);
		// The listener's place is the song it played last: Next follows it and Next2 comes after Next. The app plays Next
		// only, so Next2 is picked from a copy of the place and the listener is given only Next.
		if (r.l("OldSerialNo", 0) > 0) st.serial = r.l("OldSerialNo", 0);
		Set<String> plugIns = new HashSet<String>(csv(r.s("PlugIns")));
		JsonObject next = asked != null ? issue(st, c, asked, q, null) : pick(st, c, uid, q, plugIns);
		PlayState ahead = new PlayState();
		ahead.serial = st.serial; ahead.lastIndex = st.lastIndex; ahead.recent.addAll(st.recent);
		JsonObject next2 = pick(ahead, c, uid, q, plugIns);
		if (next == null || next2 == null) return code(1404);
		List<JsonObject> cache = new ArrayList<JsonObject>();
		for (long sum = 0, want = r.l("CacheMSeconds", 0); sum < want; ) {
			JsonObject s = pick(st, c, uid, q, plugIns);
			cache.add(o("SerialNo", s.get("SerialNo"), "MusicID", s.get("MusicID"), "ChannelID", c.id, "songName", s.get("Song"), "url", s.get("URL")));
			sum += s.get("Duration").getAsLong();
		}
		return json(o("Code", 200, "Next", next, "Next2", next2, "CacheList", arr(cache), "CacheDuration", r.l("CacheMSeconds", 0)));
	}

	private static List<String> csv(String s) {
		List<String> list = new ArrayList<String>();
		for (String x : s.split(",")) if (x.trim().matches("\\d+")) list.add(x.trim());
		return list;
	}

	private PlayState state(Req r, long uid, int ci) {
		String key = (uid > 0 ? "" + uid : "d" + r.s("dId")) + ":" + ci;
		PlayState st = store.plays.get(key);
		if (st == null) store.plays.put(key, st = new PlayState());
		return st;
	}

	/** Statistics of a finished or paused play; a hated song goes on the user's ban list. */
	private void report(long uid, long musicId, int playedMs, boolean skipped, boolean loved, boolean hated, boolean played) {
		if (!store.songs.containsKey(musicId)) return;
		int[] s = store.stats(musicId);
		if (played) s[0]++;
		if (skipped) s[1]++;
		if (loved) s[2]++;
		s[3] += playedMs;
		if (hated && uid > 0 && !banned(uid).contains(musicId)) {
			Fav f = new Fav();
			f.id = store.newId(); f.uid = uid; f.musicId = musicId; f.created = System.currentTimeMillis();
			store.hated.add(f);
		}
	}

	private Set<Long> banned(long uid) {
		Set<Long> set = new HashSet<Long>();
		for (Fav f : store.hated) if (f.uid == uid) set.add(f.musicId);
		return set;
	}

	/**
	 * The next song of a channel for one listener: every fourth song is a clip of a switched-on content plugin; otherwise the
	 * channel's songs in turn, leaving out banned songs, the last half of the pool heard and, where it can, the last singer.
	 */
	private JsonObject pick(PlayState st, Channel c, long uid, int q, Set<String> plugIns) {
		if ((st.serial + 1) % 4 == 0)
			for (Plugin p : store.seed.plugins)
				if (p.type == 2 && plugIns.contains("" + p.contentId) && !p.clips.isEmpty())
					return issue(st, c, store.songs.get(p.clips.get((int) ((st.serial + 1) / 4 % p.clips.size()))), q, p);
		List<Long> pool = new ArrayList<Long>();
		Set<Long> ban = banned(uid);
		for (ChannelSong cs : c.pool) if (!ban.contains(cs.musicId)) pool.add(cs.musicId);
		if (pool.isEmpty()) for (ChannelSong cs : c.pool) pool.add(cs.musicId);
		if (pool.isEmpty()) return null;
		List<Long> recent = st.recent.subList(Math.max(0, st.recent.size() - pool.size() / 2), st.recent.size());
		Song last = st.recent.isEmpty() ? null : store.songs.get(st.recent.getLast());
		for (int pass = 0; pass < 3; pass++) {
			for (int k = 1; k <= pool.size(); k++) {
				int idx = (st.lastIndex + k) % pool.size();
				Song s = store.songs.get(pool.get(idx));
				if (pass < 2 && recent.contains(s.id) || pass < 1 && last != null && last.singerId == s.singerId) continue;
				st.lastIndex = idx;
				return issue(st, c, s, q, null);
			}
		}
		return null;
	}

	private JsonObject issue(PlayState st, Channel c, Song s, int q, Plugin plugin) {
		st.serial++;
		if (plugin == null) st.recent.add(s.id);
		while (st.recent.size() > 50) st.recent.removeFirst();
		return songJson(s, c.id, st.serial, q, plugin);
	}

	private JsonObject songJson(Song s, int ci, long serial, int q, Plugin plugin) {
		return o("MusicID", s.id, "SerialNo", serial, "ChannelID", ci, "Song", s.title, "Singer", s.singer, "SingerID", s.singerId, "URL", store.songUrl(s, q),
				"FileName", s.id + ".wav", "FileSize", StubStore.fileSize(s, q), "Format", "wav", "Bitrate", StubStore.bitrate(q), "Duration", s.durationMs,
				"PlugIn", plugin != null, "PluginID", plugin == null ? 0 : plugin.id);
	}

	private static String mmss(int ms) { return String.format("%d:%02d", ms / 60000, ms / 1000 % 60); }
	private static String mb(long bytes) { return String.format("%.2fM", bytes / 1048576.0); }

	// ---- DSD: the server's own base URLs, and the plugins ----
	private Res dsd(Req r, String path) {
		switch (path) {
		case "services/get.do":
			return ok(o("userApiUrl", store.base + "user/user", "fmCenterApiUrl", store.base + "center/", "songSearchApiUrl", store.base + "search/",
					"fmPlayStreamUrl", arr(List.of(store.base + "playstream/")), "fmPlayStreamUrlFilter", null, "fmWeatherUrl", store.base + "weather/",
					"fmWebStationUrl", store.base + "web/", "fmPushApiUrl", store.base + "push/"));
		case "plugin/list/get.do": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Plugin p : store.seed.plugins)
				if (p.type <= r.i("pluginType", 3))
					list.add(o("id", p.id, "name", p.name, "intro", p.intro, "ico", store.img("plugin_" + p.id), "author", p.author, "type", p.type,
							"usedNumber", p.used, "contentId", p.contentId, "detail", detail(p)));
			return ok(o("plugins", arr(list)));
		}
		case "plugin/get.do":
			for (Plugin p : store.seed.plugins) if (r.s("pluginCode").equals("" + p.id)) return ok(detail(p));
			return err(1101, "插件不存在");
		default:
			return null;
		}
	}

	private JsonObject detail(Plugin p) {
		return o("fileUrl", p.dir == null ? "" : store.base + "files/plugin/" + p.id + "_" + p.publishTime + ".zip", "publishTime", p.publishTime);
	}

	// ---- push: device tokens, acknowledgements and the message centre ----
	private Res push(Req r, String path) {
		switch (path) {
		case "push/user.do":
			if ("logout".equals(r.s("action"))) store.pushTokens.remove(r.s("device_token"));
			else store.pushTokens.put(r.s("device_token"), r.l("tuid", 0));
			return ok(null);
		case "push/callback.do":
			for (Msg m : store.messages) if (m.id == r.l("msg_id", -1)) m.cb = r.i("cb", 1);
			return ok(null);
		case "push/messages.do": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (int i = store.messages.size() - 1; i >= 0; i--) {
				Msg m = store.messages.get(i);
				if (m.tuid == 0 || m.tuid == r.l("tuid", -1))
					list.add(o("id", m.id, "t", m.title, "c", m.content, "u", store.url(m.url), "mt", m.mt, "at", 0, "tid", m.tid, "cid", m.cid, "ts", m.ts,
							"cb", m.cb, "time", StubStore.date(m.created)));
			}
			return ok(o("size", list.size(), "msgList", arr(list)));
		}
		default:
			return null;
		}
	}

	// ---- weather: clip names that speak city, weather and temperatures; the weather pack zip holds every one ----
	private Res weather(int area) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Weather w : store.seed.weather) {
			if (w.area != area) continue;
			List<Object> day = w.days.get(store.dayIndex() % w.days.size());
			List<String> names = new ArrayList<String>(List.of("city_" + area, "today", String.valueOf(day.get(0))));
			number(((Number) day.get(1)).intValue(), names);
			names.add("to");
			number(((Number) day.get(2)).intValue(), names);
			names.add("degree");
			for (String n : names) list.add(o("FName", n));
		}
		return json(o("AreaID", area, "PlayList", arr(list)));
	}

	private static void number(int n, List<String> names) {
		if (n < 0) names.add("minus");
		n = Math.abs(n);
		if (n >= 10) {
			if (n / 10 > 1) names.add("" + n / 10);
			names.add("ten");
			if (n % 10 != 0) names.add("" + n % 10);
		} else names.add("" + n);
	}

	// ---- song search, suggestions and singer pictures ----
	private List<Song> searchable() {
		Set<Long> clips = new HashSet<Long>();
		for (Plugin p : store.seed.plugins) clips.addAll(p.clips);
		List<Song> list = new ArrayList<Song>();
		for (Song s : store.songs.values()) if (!clips.contains(s.id)) list.add(s);
		return list;
	}

	private Res search(Req r, String path) {
		String q = r.s("q").trim().toLowerCase();
		switch (path) {
		case "v2/songs/search.do": {
			List<Song> found = new ArrayList<Song>();
			for (Song s : searchable())
				if (!q.isEmpty() && (s.title + "\n" + s.singer + "\n" + s.album).toLowerCase().contains(q)) found.add(s);
			int size = Math.max(1, r.i("size", 20)), page = r.i("page", 0), all = (found.size() + size - 1) / size;
			List<JsonObject> data = new ArrayList<JsonObject>();
			for (Song s : StubStore.page(found, size, page + 1)) {
				List<JsonObject> au = new ArrayList<JsonObject>();
				for (int i = 3; i >= 1; i--)
					au.add(o("url", store.songUrl(s, i), "format", "wav", "bitrate", StubStore.bitrate(i), "type", i, "type_description", QUALITY_NAMES[i],
							"duration", mmss(s.durationMs), "size", mb(StubStore.fileSize(s, i))));
				data.add(o("song_id", s.id, "singer_id", s.singerId, "song_name", s.title, "singer_name", s.singer, "album_name", s.album, "audition_list", arr(au)));
			}
			return json(o("code", 1, "msg", "", "allPage", all, "data", arr(data), "extra", o("all_page", all, "curr_page", page, "size", size)));
		}
		case "v2/songs/suggest.do": {
			Set<String> words = new LinkedHashSet<String>();
			for (Song s : searchable()) {
				if (!q.isEmpty() && s.title.toLowerCase().contains(q)) words.add(s.title);
				if (!q.isEmpty() && s.singer.toLowerCase().contains(q)) words.add(s.singer);
			}
			return json(o("code", 1, "msg", "", "data", arr(new ArrayList<String>(words).subList(0, Math.min(10, words.size())))));
		}
		case "picdown/picsearch.do": {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result ip=\"" + store.base + "files/img\">\n");
			Set<Long> singers = new HashSet<Long>();
			for (Song s : searchable())
				if (s.singer.equalsIgnoreCase(r.s("artist").trim()) && singers.add(s.singerId))
					xml.append("  <artist artist=\"").append(escapeXml(s.singer)).append("\" title=\"").append(escapeXml(r.s("title"))).append("\" allname=\"").append(escapeXml(s.singer))
							.append("\" album=\"").append(escapeXml(s.album)).append("\">\n    <pic id=\"").append(s.singerId).append("\" url=\"")
							.append(store.img("singer_" + s.singerId)).append("\"/>\n  </artist>\n");
			return text(xml.append("</result>\n").toString(), "text/xml");
		}
		default:
			return null;
		}
	}

	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- lyrics: /lrc/search (XML list) and /lrc/down (LRC text) ----
	private Res lyric(Req r, String path) {
		if (path.equals("search")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result>\n");
			String title = r.s("title").trim().toLowerCase();
			for (Song s : store.songs.values())
				if (s.lyric != null && (s.id == r.l("song_id", -1) || !title.isEmpty() && s.title.toLowerCase().contains(title)))
					xml.append("  <lrc id=\"").append(s.id).append("\" title=\"").append(escapeXml(s.title)).append("\" artist=\"").append(escapeXml(s.singer)).append("\" trc=\"0\"/>\n");
			return text(xml.append("</result>\n").toString(), "text/xml");
		}
		if (path.equals("down")) {
			Song s = store.songs.get(r.l("lrcid", -1));
			return s == null || s.lyric == null ? StubServer.notFound() : text(StubStore.lrc(s), "text/plain");
		}
		return null;
	}

	// ---- statistics collector: adds up the values of the posted events ----
	private Res collect(JsonObject post) {
		for (JsonElement e : post.getAsJsonArray("data")) {
			JsonObject ev = e.getAsJsonObject();
			store.statistics.merge(ev.get("module").getAsString() + ":" + ev.get("type").getAsString(), ev.has("value") ? ev.get("value").getAsLong() : 1, Long::sum);
		}
		return json(o("code", 1, "msg", ""));
	}

	// ---- web station pages ----
	Res web(Req r, String path) {
		StringBuilder body = new StringBuilder();
		String title;
		if (path.isEmpty() || path.equals("index.html")) {
			title = "电台";
			for (Channel c : store.channels.values())
				body.append("<li><a href=\"share.html?cid=").append(c.id).append("\">").append(escapeXml(c.name)).append("</a> ").append(escapeXml(c.intro)).append("</li>\n");
			body.insert(0, "<ul>\n").append("</ul>\n");
		} else if (path.equals("help/rules.html")) {
			title = "积分规则";
			body.append("<p>发一个话题得 5 分，回复一次得 2 分，每有一位粉丝得 3 分；每 50 分升一级。</p>\n");
		} else if (path.equals("help/theme.html")) {
			title = "主题规则";
			body.append("<p>主题帖必须带一首歌。现有主题：</p>\n<ul>\n");
			for (Channel c : store.channels.values()) if (c.type == 4) body.append("<li>").append(escapeXml(c.name)).append("</li>\n");
			body.append("</ul>\n");
		} else if (path.equals("share.html")) {
			Channel c = store.channels.get(r.i("cid", -1));
			Song s = store.songs.get(r.l("mid", -1));
			if (c == null) return StubServer.notFound();
			title = c.name;
			body.append("<p>").append(escapeXml(c.intro)).append("</p>\n");
			if (s != null) body.append("<p>正在播放：").append(escapeXml(s.title)).append(" - ").append(escapeXml(s.singer)).append("</p>\n<audio src=\"")
					.append(store.songUrl(s, 1)).append("\" controls></audio>\n");
		} else return null;
		return text("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escapeXml(title) + "</title></head><body>\n<h1>" + escapeXml(title) + "</h1>\n" + body
				+ "</body></html>\n", "text/html");
	}
}
