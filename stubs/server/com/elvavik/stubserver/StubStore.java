// Stand-in for the app's servers: the in-memory data of StubServer, loaded from seed.json and changed by the calls it answers.
package com.elvavik.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class StubStore {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String DATE = "yyyy-MM-dd HH:mm:ss";

	static class User { long id; String userName, password, nick, avatar, cover, token, via = "local", openId; long birthday; int sex = -1; }
	static class Song { long id, singerId; String title, singer, album = ""; int durationMs; List<String> lyric; }
	static class Prize { int id, total, used; String name, intro, tips; Set<Long> winners = new HashSet<Long>(); }
	static class Channel { int id, type, score, collect; String name, intro, created, img; List<String> labels = new ArrayList<String>();
		long creator; List<Long> managers = new ArrayList<Long>(); List<Long> songs = new ArrayList<Long>(); boolean allowPost, allowAddSong, selected;
		List<Prize> prizes = new ArrayList<Prize>(); List<ChannelSong> pool = new ArrayList<ChannelSong>(); }
	static class ChannelSong { long csId, musicId, creator, created; }
	static class Topic { long id, uid, created, lastReply; int ci, clicks; String title = "", content = "", img, at; boolean top; Long songId; }
	static class Reply { long id, uid, toUid = -1, ctId, created; int ci; String content = "", img, at; }
	static class Fav { long id, uid, musicId, created; int ci; String remark = ""; }
	static class Msg { long id, tuid, tid, cid, created; String title, content, url, at; int mt, ts, cb; }
	static class Trend { int ci, type; long uid, created; String remark; }
	static class Plugin { int id, type, contentId, used; String name, intro, author, dir; long publishTime; List<Long> clips = new ArrayList<Long>(); }
	static class Medal { int id, type, minPosts; String name; }
	static class Featured { int id, layout, show, line; String name, code, codeName; boolean more, bottomLine; List<JsonObject> items; }
	static class Weather { int area; String city; List<List<Object>> days; }
	static class Keyword { String word; int hits; }
	static class Seed { List<User> users; List<Song> songs; List<Channel> channels; List<Topic> topics; List<Reply> replies; List<JsonObject> classify;
		List<Featured> featured; List<Keyword> keywords; List<Medal> medals; List<Plugin> plugins; List<Weather> weather; List<Msg> notices; JsonObject update; }
	static class PlayState { long serial; int lastIndex = -1; LinkedList<Long> recent = new LinkedList<Long>(); }

	final String base;
	final Seed seed;
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<Long, Song> songs = new LinkedHashMap<Long, Song>();
	final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
	final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
	final Map<Long, Reply> replies = new LinkedHashMap<Long, Reply>();
	final List<Fav> favChannels = new ArrayList<Fav>(), favSongs = new ArrayList<Fav>(), hated = new ArrayList<Fav>();
	final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
	final List<Msg> messages = new ArrayList<Msg>();
	final List<Trend> trends = new ArrayList<Trend>();
	final List<Map<String, String>> complaints = new ArrayList<Map<String, String>>(), feedback = new ArrayList<Map<String, String>>();
	final Map<String, Long> pushTokens = new HashMap<String, Long>();
	final Map<String, Long> statistics = new HashMap<String, Long>(); // "module:type" -> summed value
	final Map<String, PlayState> plays = new HashMap<String, PlayState>();
	final Map<Long, int[]> songStats = new HashMap<Long, int[]>(); // plays, skips, loves, playedMs
	final Map<String, Long> lastVisit = new HashMap<String, Long>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	long nextId = 100;

	StubStore(String base) throws Exception {
		this.base = base;
		InputStream in = StubStore.class.getResourceAsStream("seed.json");
		if (in == null) in = Files.newInputStream(Paths.get("stubs/server/com/elvavik/stubserver/seed.json"));
		seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		in.close();
		for (User u : seed.users) { u.password = hash(u.password); users.put(u.id, u); }
		for (Song s : seed.songs) songs.put(s.id, s);
		for (Channel c : seed.channels) {
			channels.put(c.id, c);
			for (Long m : c.songs) addToPool(c, m, c.creator, parse(c.created));
		}
		// Seed topics and replies are numbered from 1 in file order; seed replies name their topic that way.
		for (Topic t : seed.topics) {
			t.id = topics.size() + 1;
			t.created = t.lastReply = parse(t.at);
			topics.put(t.id, t);
			if (t.songId != null) addToPool(channels.get(t.ci), t.songId, t.uid, t.created);
		}
		for (Reply r : seed.replies) {
			r.id = replies.size() + 1;
			r.created = parse(r.at);
			Topic t = topics.get(r.ctId);
			r.ci = t.ci;
			t.lastReply = Math.max(t.lastReply, r.created);
			replies.put(r.id, r);
		}
		for (Msg m : seed.notices) { m.id = newId(); m.mt = 1; m.created = parse(m.at); messages.add(m); }
	}

	// ---- helpers ----
	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
	}

	static JsonArray arr(List<?> list) {
		JsonArray a = new JsonArray();
		for (Object v : list) a.add(el(v));
		return a;
	}

	static String date(long ms) { return new SimpleDateFormat(DATE).format(ms); }

	static long parse(String s) {
		try { return s == null ? System.currentTimeMillis() : new SimpleDateFormat(DATE).parse(s).getTime(); } catch (Exception e) { return System.currentTimeMillis(); }
	}

	static String hash(String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(("elvavik:" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	static <T> List<T> page(List<T> list, int size, int page) {
		int from = Math.max(0, (page - 1) * size);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	String url(String rel) { return rel == null || rel.isEmpty() || rel.startsWith("http") ? rel : base + rel; }
	String img(String name) { return base + "files/img/" + name + ".png"; }
	long newId() { return ++nextId; }
	long newUserId() { return java.util.Collections.max(users.keySet()) + 1; }
	int[] stats(long musicId) { int[] s = songStats.get(musicId); if (s == null) songStats.put(musicId, s = new int[4]); return s; }

	void addToPool(Channel c, long musicId, long creator, long created) {
		for (ChannelSong cs : c.pool) if (cs.musicId == musicId) return;
		ChannelSong cs = new ChannelSong();
		cs.csId = newId(); cs.musicId = musicId; cs.creator = creator; cs.created = created;
		c.pool.add(cs);
	}

	User userByToken(String token) {
		for (User u : users.values()) if (token != null && token.equals(u.token)) return u;
		return null;
	}

	User userByName(String name) {
		for (User u : users.values()) if (u.userName != null && u.userName.equalsIgnoreCase(name)) return u;
		return null;
	}

	User userByNick(String nick) {
		for (User u : users.values()) if (u.nick != null && u.nick.equals(nick)) return u;
		return null;
	}

	String newToken(User u) { return u.token = UUID.randomUUID().toString().replace("-", ""); }

	boolean isManager(Channel c, long uid) { return c != null && uid > 0 && (c.creator == uid || c.managers.contains(uid)); }

	int topicCount(long uid, int ci, boolean withSong) {
		int n = 0;
		for (Topic t : topics.values()) if (t.uid == uid && (ci < 0 || t.ci == ci) && (t.songId != null) == withSong) n++;
		return n;
	}

	int posts(long uid, int ci) {
		int n = topicCount(uid, ci, false) + topicCount(uid, ci, true);
		for (Reply r : replies.values()) if (r.uid == uid && (ci < 0 || r.ci == ci)) n++;
		return n;
	}

	/** Points: 5 for each topic, 2 for each reply, 3 for each follower. */
	long score(long uid) {
		int topicsOf = topicCount(uid, -1, false) + topicCount(uid, -1, true);
		return 5L * topicsOf + 2L * (posts(uid, -1) - topicsOf) + 3L * fansOf(uid).size();
	}

	Set<Long> followsOf(long uid) { Set<Long> s = follows.get(uid); if (s == null) follows.put(uid, s = new HashSet<Long>()); return s; }

	List<Long> fansOf(long uid) {
		List<Long> fans = new ArrayList<Long>();
		for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) if (e.getValue().contains(uid)) fans.add(e.getKey());
		return fans;
	}

	List<Medal> medalsOf(long uid, int ci) {
		List<Medal> list = new ArrayList<Medal>();
		int n = posts(uid, ci);
		for (Medal m : seed.medals) if (n >= m.minPosts) list.add(0, m); // the highest first
		return list;
	}

	void push(long tuid, String title, String content, String url, int mt, long tid, long cid, int ts) {
		if (tuid <= 0) return;
		Msg m = new Msg();
		m.id = newId(); m.tuid = tuid; m.title = title; m.content = content; m.url = url; m.mt = mt; m.tid = tid; m.cid = cid; m.ts = ts;
		m.created = System.currentTimeMillis();
		messages.add(m);
	}

	// ---- JSON shapes the app's parsers read ----
	JsonObject userJson(User u, boolean own) {
		return o("user_id", u.id, "user_name", own ? u.userName : "", "nick_name", u.nick, "avatar_url", u.avatar != null ? u.avatar : img("user_" + u.id),
				"access_token", own ? u.token : "", "birthday", u.birthday, "sex", u.sex, "via", u.via);
	}

	JsonObject medalJson(Medal m) { return o("miId", m.id, "miName", m.name, "miImgUrl", img("medal_" + m.id), "miType", m.type, "umId", m.id); }

	JsonObject smallUser(long uid, boolean medals) {
		User u = users.get(uid);
		if (u == null) return null;
		JsonObject j = o("uId", u.id, "nickName", u.nick, "userPic", u.avatar != null ? u.avatar : img("user_" + u.id));
		if (medals) {
			JsonArray a = new JsonArray();
			for (Medal m : medalsOf(uid, -1)) a.add(medalJson(m));
			j.add("medals", a);
		}
		return j;
	}

	JsonObject prizeJson(Prize p) {
		return o("piId", p.id, "piName", p.name, "piIntro", p.intro, "piImgUrl", img("prize_" + p.id), "piTotal", p.total, "piUsedTotal", p.used, "piWinningTips", p.tips);
	}

	int collectCount(Channel c) {
		int n = c.collect;
		for (Fav f : favChannels) if (f.ci == c.id) n++;
		return n;
	}

	JsonObject channelJson(Channel c, long viewer) {
		long since = lastVisit.containsKey(viewer + ":" + c.id) ? lastVisit.get(viewer + ":" + c.id) : Long.MAX_VALUE;
		int topicsIn = 0, newTopics = 0, newSongs = 0;
		for (Topic t : topics.values()) if (t.ci == c.id) { topicsIn++; if (t.created > since) newTopics++; }
		for (ChannelSong cs : c.pool) if (cs.created > since) newSongs++;
		JsonArray managers = new JsonArray(), labels = new JsonArray(), prizes = new JsonArray(), contributors = new JsonArray();
		for (Long m : c.managers) if (users.containsKey(m)) managers.add(smallUser(m, false));
		for (String l : c.labels) labels.add(o("liName", l));
		for (Prize p : c.prizes) prizes.add(prizeJson(p));
		for (JsonObject cj : contributors(c)) if (contributors.size() < 3) contributors.add(cj.get("user"));
		Song first = c.pool.isEmpty() ? null : songs.get(c.pool.get(0).musicId);
		boolean collected = false;
		for (Fav f : favChannels) if (f.uid == viewer && f.ci == c.id) collected = true;
		return o("channelId", c.id, "channelName", c.name, "channelIntro", c.intro, "channelBackgroundImg", c.img != null ? c.img : img("channel_" + c.id),
				"channelCreateTime", c.created, "ciType", c.type, "ciPlayScore", c.score, "ciAuditionFile", first == null ? "" : songUrl(first, 1),
				"collectCount", collectCount(c), "topicCount", topicsIn, "songCount", c.pool.size(), "newSongCount", newSongs, "newTopicCount", newTopics,
				"cisAllowPosted", c.allowPost, "cisAllowAddSong", c.allowAddSong, "creator", smallUser(c.creator, false), "manager", managers,
				"contributor", contributors, "labelInfos", labels, "prizeInfos", prizes, "collected", collected);
	}

	List<JsonObject> contributors(Channel c) {
		Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
		for (ChannelSong cs : c.pool) counts.put(cs.creator, counts.containsKey(cs.creator) ? counts.get(cs.creator) + 1 : 1);
		List<Map.Entry<Long, Integer>> list = new ArrayList<Map.Entry<Long, Integer>>(counts.entrySet());
		list.sort((a, b) -> b.getValue() - a.getValue());
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Map.Entry<Long, Integer> e : list)
			if (users.containsKey(e.getKey())) out.add(o("csCreatorId", e.getKey(), "csCiId", c.id, "songCounts", e.getValue(), "user", smallUser(e.getKey(), false)));
		return out;
	}

	JsonObject songData(Song s) {
		return s == null ? null : o("siId", s.id, "siTtid", s.id, "siName", s.title, "siSinger", s.singer, "siSingerTtid", s.singerId, "siIntro", s.album);
	}

	JsonObject topicJson(Topic t) {
		int count = 0;
		for (Reply r : replies.values()) if (r.ctId == t.id) count++;
		Channel c = channels.get(t.ci);
		return o("ctId", t.id, "ctTuid", t.uid, "ctSiId", t.songId == null ? 0 : t.songId, "ctCiId", t.ci, "ctCiName", c == null ? "" : c.name,
				"ctTopic", t.title, "ctContent", t.content, "ctImg", t.img == null ? "" : t.img, "ctCreateTime", date(t.created), "ctModifyTime", date(t.created),
				"ctLastReplyTime", date(t.lastReply), "ctClickCount", t.clicks, "ctReplyCount", count, "ctIsTop", t.top, "superTop", false,
				"ctSongStatus", t.songId == null ? 0 : 1, "song", t.songId == null ? null : songData(songs.get(t.songId)), "user", smallUser(t.uid, true));
	}

	JsonObject replyJson(Reply r) {
		return o("crId", r.id, "crTuid", r.uid, "crToTuid", r.toUid, "crCtId", r.ctId, "crCiId", r.ci, "crContent", r.content, "crImg", r.img == null ? "" : r.img,
				"crCreateTime", date(r.created), "user", smallUser(r.uid, true), "toUser", r.toUid > 0 ? smallUser(r.toUid, true) : null);
	}

	// ---- media made here ----
	static final int[][] QUALITY = {{8000, 1}, {8000, 1}, {16000, 1}, {16000, 2}}; // index = Quality: sample rate, bytes a sample

	static int[] quality(int q) { return QUALITY[q >= 1 && q <= 3 ? q : 1]; }
	static int bitrate(int q) { int[] f = quality(q); return f[0] * f[1] * 8 / 1000; }
	static long fileSize(Song s, int q) { int[] f = quality(q); return 44L + (long) f[0] * f[1] * s.durationMs / 1000; }
	String songUrl(Song s, int q) { return base + "files/song/" + s.id + "_" + (q >= 1 && q <= 3 ? q : 1) + ".wav"; }

	/** A mono PCM WAV: a soft tone whose pitch follows the id, faded in and out. */
	static byte[] wav(long id, int durationMs, int q) {
		int[] f = quality(q);
		int rate = f[0], bytes = f[1], n = (int) ((long) rate * durationMs / 1000);
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n * bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n * bytes).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * bytes).putShort((short) bytes).putShort((short) (bytes * 8)).put("data".getBytes()).putInt(n * bytes);
		double hz = 220 + (id % 12) * 30;
		for (int i = 0; i < n; i++) {
			double env = Math.min(1, Math.min(i, n - i) / (rate * 0.05));
			double v = 0.2 * env * Math.sin(2 * Math.PI * hz * i / rate);
			if (bytes == 1) b.put((byte) (128 + (int) (v * 127))); else b.putShort((short) (v * 32767));
		}
		return b.array();
	}

	static byte[] png(String name) throws Exception {
		int h = name.hashCode();
		BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(h & 0xffffff));
		g.fillRect(0, 0, 96, 96);
		g.setColor(new Color(~h & 0xffffff));
		g.fillOval(24, 24, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	/** Every clip name the weather answer can hold. */
	List<String> weatherClips() {
		List<String> names = new ArrayList<String>();
		for (Weather w : seed.weather) {
			names.add("city_" + w.area);
			for (List<Object> d : w.days) if (!names.contains(String.valueOf(d.get(0)))) names.add(String.valueOf(d.get(0)));
		}
		for (int i = 0; i <= 9; i++) names.add("" + i);
		names.add("ten"); names.add("minus"); names.add("to"); names.add("degree"); names.add("today");
		return names;
	}

	/** The voice-pack zip of a plugin: config.xml plus one clip for each name the pack must hold. */
	byte[] pluginZip(Plugin p) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("config.xml"));
		zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<plugin name=\"" + p.name + "\" author=\"" + p.author + "\">\n  <package name=\"" + p.name
				+ "\" author=\"" + p.author + "\" dir=\"" + p.dir + "\"/>\n</plugin>\n").getBytes(StandardCharsets.UTF_8));
		List<String> names = new ArrayList<String>();
		if (p.type == 1) for (int hour = 0; hour < 24; hour++) names.add(String.format("%02d_00", hour));
		else names.addAll(weatherClips());
		for (int i = 0; i < names.size(); i++) {
			zip.putNextEntry(new ZipEntry(p.dir + "/" + names.get(i) + ".mp3"));
			zip.write(wav(i, 600, 1));
		}
		zip.close();
		return out.toByteArray();
	}

	byte[] apk(long version) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write(("Manifest-Version: 1.0\nVersion-Code: " + version + "\n").getBytes(StandardCharsets.UTF_8));
		zip.close();
		return out.toByteArray();
	}

	/** LRC text with the song's lines spread over its duration. */
	static String lrc(Song s) {
		StringBuilder sb = new StringBuilder("[ti:" + s.title + "]\n[ar:" + s.singer + "]\n[al:" + s.album + "]\n");
		int step = s.durationMs / (s.lyric.size() + 1);
		for (int i = 0; i < s.lyric.size(); i++) {
			int t = step * (i + 1);
			sb.append(String.format("[%02d:%02d.%02d]%s\n", t / 60000, t / 1000 % 60, t / 10 % 100, s.lyric.get(i)));
		}
		return sb.toString();
	}

	int dayIndex() { return Calendar.getInstance().get(Calendar.DAY_OF_YEAR); }
}
