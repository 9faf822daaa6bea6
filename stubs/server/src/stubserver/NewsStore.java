/* Stand-in for the app's news server, its data and state: the articles, channels, comments, messages and
   ads of data.json, and everything the app sends (users, SMS codes, comments, votes, collections, reports),
   kept in memory. One method per endpoint; every answer has the "ok"/"msg" shape the app's parsers read. */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NewsStore {
    static final String HOST = "http://v1.api.newsapp.example";
    private static final int PAGE = 10;
    private static final String[] ITEM_KEYS = {"Id", "Title", "ImgShowType", "newscategoryid", "newscategory",
            "PublisherName", "OriginalUrl", "ShowTime", "summary", "newsabstract", "ViewType", "ContentType",
            "PublisherId", "PublisherIcon", "Mark", "SourceType", "FromId", "FromName", "DingCount", "CaiCount",
            "PlatformId", "PlatformName", "ShareCount", "CoverImgs", "VideoSrcList", "VideoDuration"};
    private static final String[] USER_KEYS = {"Id", "Token", "TokenType", "Nickname", "HeaderIcon", "Signature",
            "SubscribeCount", "AttentionCount", "FansCount", "Status"};

    private final JSONObject data;
    private final Map<Integer, JSONObject> articles = new LinkedHashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final Set<Integer> fresh = new HashSet<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, Integer> votes = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> collections = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> uninterested = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> pushSwitch = new HashMap<>();
    private final JSONObject actions = new JSONObject();
    private final SecureRandom random = new SecureRandom();
    private final int firstPostedId;
    private int nextUserId = 2001;
    private int nextCommentId;

    NewsStore(JSONObject data) throws JSONException {
        this.data = data;
        List<JSONObject> list = objects(data.getJSONArray("articles"));
        list.sort(Comparator.comparingLong((JSONObject a) -> -a.optLong("ShowTime")));
        for (JSONObject a : list) {
            articles.put(a.getInt("Id"), a);
        }
        comments.addAll(objects(data.getJSONArray("comments")));
        users.addAll(objects(data.getJSONArray("users")));
        JSONArray f = data.getJSONArray("fresh");
        for (int i = 0; i < f.length(); i++) {
            fresh.add(f.getInt(i));
        }
        int max = 0;
        for (JSONObject c : comments) {
            max = Math.max(max, c.getInt("Id"));
        }
        firstPostedId = nextCommentId = max + 1;
    }

    /** The answer of endpoint {@code name} (the path after /ttapi/), or null when there is none. */
    JSONObject answer(String name, Map<String, String> p, byte[] file) throws JSONException {
        String token = p.containsKey("token") ? p.get("token") : p.getOrDefault("UserToken", "");
        JSONObject u = find(users, x -> x.optString("Token").equals(token) && !token.isEmpty());
        return switch (name) {
            case "List" -> list(p, u);
            case "EssenceArticleList" -> page(p, "content_list", filter(a -> a.optInt("Mark") == 3), this::item)
                    .put("type", 2).put("timestamp", "0");
            case "Detailed", "ArtDetailed", "EssenceDetailed", "NoticeDetailed" -> detail(num(p, "id", 0), num(p, "count", 5));
            case "MoreArtCmtList" -> page(p, "new_cmt_list", reversed(comments(c -> c.optInt("ArticleId") == num(p, "id", 0)
                    && c.optInt("TopTargetCommentId") == 0)), c -> comment(c, true));
            case "ArtCmtReplyList" -> page(p, "new_cmt_list", comments(c -> c.optInt("TopTargetCommentId") == num(p, "id", 0)),
                    c -> comment(c, false));
            case "CommentDetail" -> commentDetail(num(p, "id", 0));
            case "SearchTag" -> search(p);
            case "ChannelList" -> ok().put("chan_list", data.getJSONArray("channels"))
                    .put("topic_chan_list", data.getJSONArray("topic_channels"));
            case "checkMobileExist" -> ok().put("flag", byMobile(p.get("mobile")) == null ? "0" : "1");
            case "UserCreate" -> login(newUser("0", null));
            case "PlatformLogin" -> platformLogin(p);
            case "Login" -> mobileLogin(p);
            case "IdentifyingCode" -> sendCode(p.getOrDefault("mobile", ""));
            case "Reg" -> register(p, u);
            case "ReSetPwd" -> resetPassword(p);
            case "Logout" -> login(newUser("0", null));
            case "UpdateNickName", "UpdateSignature", "UpdateAvatar" -> updateUser(name, p, u, file);
            case "Notify", "Log_viewArticle", "Log_articleExposure", "UpdateNotice" -> record(name, p, u);
            case "OptArt" -> vote(p, u);
            case "DingArtCmt" -> voteComment(p, u);
            case "PublishArtCmt" -> publish(p, u);
            case "ReportAccusation", "Uninterested", "CollectContent", "RemoveCollection", "ShareArt" -> userAction(name, p, u);
            case "MsgList" -> u == null ? error("用户不存在，请重新登录") : page(p, "msg_list", notices(u), this::notice);
            case "SysMsgList" -> u == null ? error("用户不存在，请重新登录") : page(p, "msg_list", objects(data.getJSONArray("sys_msgs")), c -> c);
            case "DialogTips" -> dialogTips();
            case "CheckClientCfg" -> ok().put("client_cfg", data.getJSONObject("client_cfg"));
            case "CheckTips" -> ok().put("msg_count", u == null ? 0 : notices(u).size())
                    .put("sysmsg_count", data.getJSONArray("sys_msgs").length());
            case "NoticeConfig" -> ok().put("Switch", pushSwitch.getOrDefault(p.getOrDefault("DeviceToken", ""), "1"));
            case "MerlinSplashAdList" -> ads(1);
            case "MerlinAdList" -> ads(2);
            case "MerlinDetailAdList" -> ads(3);
            case "MerlinDetailCurrentAdList" -> ads(4);
            case "getthread" -> hotWords();
            default -> null;
        };
    }

    // ---- news lists and details

    /** Channel 1 holds every news and ad item; any other channel the items whose newscategoryid it is. */
    private List<JSONObject> channelItems(int channel, JSONObject u) {
        Set<Integer> hidden = u == null ? Set.of() : uninterested.getOrDefault(u.optInt("Id"), Set.of());
        return filter(a -> !hidden.contains(a.optInt("Id")) && (channel == 1
                ? a.optInt("ContentType") == 11 || a.optInt("ContentType") == 100
                : a.optInt("newscategoryid") == channel));
    }

    /**
     * Pages a channel newest first. The timestamp sent back is "newest_oldest" (ShowTime seconds of the
     * first and last item the client holds): type 2 (pull down) answers what is newer than the first,
     * type 1 (load more) what is older than the last. A client starting anew (timestamp 0, type 1) gets
     * the newest page without the data's "fresh" items, which its first pull down then brings.
     */
    private JSONObject list(Map<String, String> p, JSONObject u) throws JSONException {
        int type = num(p, "type", 1);
        String[] ts = p.getOrDefault("timestamp", "0").split("_");
        long top = ts.length == 2 ? parseLong(ts[0]) : 0;
        long bottom = ts.length == 2 ? parseLong(ts[1]) : 0;
        boolean anew = top <= 0 || bottom <= 0;
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject a : channelItems(num(p, "channelId", 0), u)) {
            long t = a.optLong("ShowTime");
            boolean wanted = anew ? type == 2 || !fresh.contains(a.optInt("Id")) : type == 2 ? t > top : t < bottom;
            if (wanted && page.size() < PAGE) {
                page.add(a);
            }
        }
        String msg;
        if (page.isEmpty()) {
            msg = type == 2 ? "暂无更新，休息一会儿吧" : anew ? "暂无内容" : "已经没有内容了";
        } else {
            msg = type == 2 || anew ? "为您推荐了" + page.size() + "条新内容" : "";
            long first = page.get(0).optLong("ShowTime");
            long last = page.get(page.size() - 1).optLong("ShowTime");
            top = anew || type == 2 ? first : top;
            bottom = anew || type == 1 ? last : bottom;
        }
        JSONArray items = new JSONArray();
        for (JSONObject a : page) {
            items.put(item(a));
        }
        return ok().put("msg", msg).put("type", type).put("timestamp", top + "_" + bottom).put("content_list", items);
    }

    private JSONObject item(JSONObject a) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : ITEM_KEYS) {
            if (a.has(k)) {
                o.put(k, a.get(k));
            }
        }
        int id = a.optInt("Id");
        return o.put("CommentCount", comments(c -> c.optInt("ArticleId") == id).size());
    }

    private JSONObject detail(int id, int hotCount) throws JSONException {
        JSONObject a = articles.get(id);
        if (a == null) {
            return error("文章不存在或已被删除");
        }
        JSONArray digUsers = new JSONArray();
        for (Map.Entry<String, Integer> v : votes.entrySet()) {
            String[] key = v.getKey().split(":");
            JSONObject voter = key[0].equals("a" + id) && v.getValue() == 1 ? byId(Integer.parseInt(key[1])) : null;
            if (voter != null) {
                digUsers.put(new JSONObject().put("Id", voter.optInt("Id")).put("Token", "")
                        .put("Nickname", voter.optString("Nickname")).put("HeaderIcon", voter.optString("HeaderIcon"))
                        .put("Relationship", 0));
            }
        }
        JSONObject info = item(a).put("OriginalContent", a.optString("OriginalContent")).put("digUsers", digUsers);
        JSONArray tags = new JSONArray();
        for (String t : tags(a)) {
            tags.put(relevant(0, t, new JSONArray()));
        }
        JSONArray related = new JSONArray();
        for (JSONObject r : filter(r -> r.optInt("newscategoryid") == a.optInt("newscategoryid") && r != a)) {
            if (related.length() < 3) {
                related.put(relevant(r.optInt("Id"), r.optString("Title"), r.getJSONArray("CoverImgs")));
            }
        }
        JSONArray relevant = new JSONArray().put(group(1, "标签", tags)).put(group(2, "相关阅读", related));
        List<JSONObject> hot = comments(c -> c.optInt("ArticleId") == id && c.optInt("TopTargetCommentId") == 0);
        hot.sort(Comparator.comparingInt((JSONObject c) -> -c.optInt("DingCount")).thenComparingLong(c -> -c.optLong("CreateTime")));
        JSONArray hotList = new JSONArray();
        for (JSONObject c : hot.subList(0, Math.min(hotCount, hot.size()))) {
            hotList.put(comment(c, true));
        }
        return ok().put("article_info", info).put("relevant_list", relevant).put("hot_cmt_list", hotList);
    }

    private JSONObject search(Map<String, String> p) throws JSONException {
        String tag = p.getOrDefault("tag", "").trim();
        if (tag.isEmpty()) {
            return error("请输入搜索文字");
        }
        List<JSONObject> found = filter(a -> a.optInt("ContentType") != 100
                && (a.optString("Title").contains(tag) || tags(a).contains(tag)));
        JSONArray channels = new JSONArray();
        for (JSONObject c : objects(data.getJSONArray("channels"), data.getJSONArray("topic_channels"))) {
            String n = c.optString("NickName");
            if (n.contains(tag) || tag.contains(n)) {
                channels.put(relevant(c.optInt("Id"), n, new JSONArray()));
            }
        }
        Set<String> tagNames = new LinkedHashSet<>();
        for (JSONObject a : found) {
            tagNames.addAll(tags(a));
        }
        tagNames.remove(tag);
        JSONArray tags = new JSONArray();
        for (String t : tagNames) {
            if (tags.length() < 6) {
                tags.put(relevant(0, t, new JSONArray()));
            }
        }
        return page(p, "content_list", found, this::item).put("channel_itemlist", group(3, "频道", channels))
                .put("tag_itemlist", group(1, "标签", tags));
    }

    private JSONObject dialogTips() throws JSONException {
        JSONObject tip = data.getJSONObject("tip");
        JSONArray items = new JSONArray();
        JSONArray ids = tip.getJSONArray("ids");
        for (int i = 0; i < ids.length(); i++) {
            if (articles.containsKey(ids.getInt(i))) {
                items.put(item(articles.get(ids.getInt(i))));
            }
        }
        return ok().put("type", "1").put("content", tip.optString("content")).put("content_list", items);
    }

    private JSONObject ads(int location) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject ad : objects(data.getJSONArray("ads"))) {
            if (ad.optInt("Location") == location) {
                list.put(ad);
            }
        }
        return ok().put("adContent_list", list);
    }

    /** The search screen's answer: hot words, the most commented and the most liked news. */
    private JSONObject hotWords() throws JSONException {
        List<JSONObject> news = filter(a -> a.optInt("ContentType") == 11);
        JSONObject body = new JSONObject().put("words", data.getJSONArray("hot_words"));
        for (String key : new String[] {"hotnews", "dingnews"}) {
            List<JSONObject> sorted = new ArrayList<>();
            for (JSONObject a : news) {
                sorted.add(item(a));
            }
            String by = key.equals("hotnews") ? "CommentCount" : "DingCount";
            sorted.sort(Comparator.comparingInt((JSONObject a) -> -a.optInt(by)));
            JSONArray top = new JSONArray();
            for (JSONObject a : sorted.subList(0, Math.min(5, sorted.size()))) {
                top.put(new JSONObject().put("newsid", a.optInt("Id")).put("title", a.optString("Title")));
            }
            body.put(key, top);
        }
        return new JSONObject().put("ret", 0).put("msg", "").put("body", body);
    }

    // ---- comments and messages

    private JSONObject comment(JSONObject c, boolean withReplies) throws JSONException {
        JSONObject o = new JSONObject(c.toString());
        JSONObject author = byId(c.optInt("PublisherId"));
        o.put("PublisherName", author == null ? "" : author.optString("Nickname"));
        o.put("PublisherIcon", author == null ? "" : author.optString("HeaderIcon"));
        o.put("Mark", 0);
        JSONObject target = commentById(c.optInt("TargetCommentId"));
        JSONObject targetUser = target == null ? null : byId(target.optInt("PublisherId"));
        o.put("TargetUserId", targetUser == null ? 0 : targetUser.optInt("Id"));
        o.put("TargetUserName", targetUser == null ? "" : targetUser.optString("Nickname"));
        List<JSONObject> replies = comments(r -> r.optInt("TopTargetCommentId") == c.optInt("Id"));
        o.put("CommentCount", replies.size());
        if (withReplies) {
            JSONArray list = new JSONArray();
            for (JSONObject r : replies.subList(0, Math.min(5, replies.size()))) {
                list.put(comment(r, false));
            }
            o.put("ReplyList", list);
        }
        return o;
    }

    private JSONObject commentDetail(int id) throws JSONException {
        JSONObject c = commentById(id);
        JSONObject a = c == null ? null : articles.get(c.optInt("ArticleId"));
        return a == null ? error("评论不存在或已被删除")
                : ok().put("commentInfo", comment(c, false)).put("simpleArticleInfo", item(a));
    }

    /** Replies others made to the user's comments, newest first. */
    private List<JSONObject> notices(JSONObject u) {
        int uid = u.optInt("Id");
        return reversed(comments(c -> {
            JSONObject target = commentById(c.optInt("TargetCommentId"));
            return target != null && target.optInt("PublisherId") == uid && c.optInt("PublisherId") != uid;
        }));
    }

    private JSONObject notice(JSONObject c) throws JSONException {
        JSONObject from = byId(c.optInt("PublisherId"));
        JSONObject target = commentById(c.optInt("TargetCommentId"));
        JSONObject a = articles.get(c.optInt("ArticleId"));
        JSONArray covers = a == null ? new JSONArray() : a.getJSONArray("CoverImgs");
        return new JSONObject().put("Id", c.optInt("Id")).put("MsgType", 1).put("Action", 1)
                .put("FromUserId", c.optInt("PublisherId")).put("FromUserName", from == null ? "" : from.optString("Nickname"))
                .put("FromUserIcon", from == null ? "" : from.optString("HeaderIcon"))
                .put("ToUserId", target.optInt("PublisherId")).put("TargetId", c.optInt("ArticleId")).put("TargetType", 1)
                .put("TargetContent", target.optString("Content")).put("TargetCoverImg", covers.length() > 0 ? covers.getString(0) : "")
                .put("MsgContent", c.optString("Content")).put("Status", 0).put("CreateTime", c.optLong("CreateTime"))
                .put("TopCommentId", c.optInt("TopTargetCommentId"));
    }

    private JSONObject publish(Map<String, String> p, JSONObject u) throws JSONException {
        String content = p.getOrDefault("content", "").trim();
        int targetId = num(p, "targetid", 0);
        if (u == null) {
            return error("用户不存在，请重新登录");
        } else if (content.isEmpty()) {
            return error("评论内容不能为空");
        }
        JSONObject c = new JSONObject().put("Id", nextCommentId).put("PublisherId", u.optInt("Id")).put("Content", content)
                .put("DingCount", 0).put("CreateTime", System.currentTimeMillis() / 1000)
                .put("TargetCommentId", 0).put("TopTargetCommentId", 0);
        if (num(p, "type", 1) == 2) {
            JSONObject target = commentById(targetId);
            if (target == null) {
                return error("评论不存在或已被删除");
            }
            int top = target.optInt("TopTargetCommentId");
            c.put("ArticleId", target.optInt("ArticleId")).put("TargetCommentId", targetId)
                    .put("TopTargetCommentId", top == 0 ? targetId : top);
        } else if (articles.containsKey(targetId)) {
            c.put("ArticleId", targetId);
        } else {
            return error("文章不存在或已被删除");
        }
        nextCommentId++;
        comments.add(c);
        return ok().put("cmt_info", comment(c, false));
    }

    // ---- users

    private JSONObject newUser(String tokenType, String nickname) throws JSONException {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        int id = nextUserId++;
        JSONObject u = new JSONObject().put("Id", id).put("Token", token.toString()).put("TokenType", tokenType)
                .put("Nickname", nickname == null ? "游客" + id : nickname).put("HeaderIcon", "").put("Signature", "");
        users.add(u);
        return u;
    }

    private JSONObject login(JSONObject u) throws JSONException {
        JSONObject info = new JSONObject();
        for (String k : USER_KEYS) {
            info.put(k, u.has(k) ? u.get(k) : 0);
        }
        return ok().put("loginUserInfo", info);
    }

    /** TokenType is "0" for a guest, "1" for a phone account, and 1 + the platform type for QQ, WeChat and Weibo. */
    private JSONObject platformLogin(Map<String, String> p) throws JSONException {
        String key = p.getOrDefault("type", "") + ":" + p.getOrDefault("pid", "");
        if (p.getOrDefault("pid", "").isEmpty()) {
            return error("授权失败，请重试");
        }
        JSONObject u = find(users, x -> key.equals(x.optString("Platform")));
        if (u == null) {
            u = newUser(String.valueOf(1 + num(p, "type", 0)), null).put("Platform", key);
        }
        String nick = p.getOrDefault("pnickname", "");
        u.put("Nickname", nick.isEmpty() ? u.optString("Nickname") : nick).put("HeaderIcon", p.getOrDefault("picon", ""));
        return login(u);
    }

    private JSONObject mobileLogin(Map<String, String> p) throws JSONException {
        JSONObject u = byMobile(p.get("mobile"));
        if (u == null) {
            return error("该手机号尚未注册");
        }
        return u.optString("Password").equals(p.get("password")) ? login(u) : error("密码错误");
    }

    private JSONObject sendCode(String mobile) throws JSONException {
        if (!mobile.matches("1\\d{10}")) {
            return error("手机号码格式不正确");
        }
        // No SMS leaves this stub: the six-digit code is only kept in memory and printed to
        // standard output, while the reply still says the code was sent. A test reads it back
        // through NewsServer.lastCode, and Reg or ReSetPwd removes it once it is used.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[NewsServer] SMS code for " + mobile + ": " + code);
        return ok().put("msg", "验证码已发送");
    }

    /** The check Reg and ReSetPwd share; null when all is right, else the error answer. A used code is gone. */
    private JSONObject checkAccount(String mobile, String password, String code) throws JSONException {
        if (password == null || password.length() < 6 || password.length() > 16) {
            return error("密码长度为6-16位");
        } else if (code == null || !code.equals(codes.get(mobile))) {
            return error("验证码错误");
        }
        codes.remove(mobile);
        return null;
    }

    /** Registration turns the caller's guest account into the phone account, or makes a new one. */
    private JSONObject register(Map<String, String> p, JSONObject u) throws JSONException {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return error("手机号码格式不正确");
        } else if (byMobile(mobile) != null) {
            return error("该手机号已注册");
        }
        JSONObject failed = checkAccount(mobile, p.get("password"), p.get("code"));
        if (failed != null) {
            return failed;
        }
        JSONObject account = u != null && u.optString("TokenType").equals("0") ? u : newUser("1", null);
        account.put("TokenType", "1").put("Mobile", mobile).put("Password", p.get("password"))
                .put("Nickname", "手机用户" + mobile.substring(7));
        return login(account);
    }

    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        JSONObject u = byMobile(p.get("mobile"));
        if (u == null) {
            return error("该手机号尚未注册");
        }
        JSONObject failed = checkAccount(p.get("mobile"), p.get("newpassword"), p.get("code"));
        return failed != null ? failed : login(u.put("Password", p.get("newpassword")));
    }

    private JSONObject updateUser(String name, Map<String, String> p, JSONObject u, byte[] file) throws JSONException {
        if (u == null) {
            return error("用户不存在，请重新登录");
        }
        if (name.equals("UpdateNickName")) {
            String nick = p.getOrDefault("newnickname", "").trim();
            if (nick.length() < 2 || nick.length() > 10) {
                return error("昵称长度为2-10个字");
            } else if (find(users, x -> x != u && x.optString("Nickname").equals(nick)) != null) {
                return error("该昵称已被使用");
            }
            u.put("Nickname", nick);
        } else if (name.equals("UpdateSignature")) {
            String sign = p.getOrDefault("newsignature", "").trim();
            if (sign.length() > 30) {
                return error("签名不能超过30个字");
            }
            u.put("Signature", sign);
        } else {
            if (file == null || file.length == 0) {
                return error("请选择头像图片");
            }
            String fileName = p.getOrDefault("filename", "");
            String path = "/img/avatar/u" + u.optInt("Id") + "_" + (uploads.size() + 1)
                    + (fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
            uploads.put(path, file);
            u.put("HeaderIcon", HOST + path);
        }
        return login(u);
    }

    /** The title of the ad or system message whose link this address is, or null. */
    String webTitle(String url) throws JSONException {
        for (JSONObject o : objects(data.getJSONArray("ads"), data.getJSONArray("sys_msgs"))) {
            if (url.equals(o.optString("EventData")) || url.equals(o.optString("ParaStr"))) {
                return o.has("Title") ? o.optString("Title") : o.optString("Content");
            }
        }
        return null;
    }

    byte[] upload(String path) {
        return uploads.get(path);
    }

    // ---- what the user does to articles and comments

    private JSONObject vote(Map<String, String> p, JSONObject u) throws JSONException {
        JSONObject a = articles.get(num(p, "id", 0));
        int opt = num(p, "opt", 0);
        if (a == null) {
            return error("文章不存在或已被删除");
        } else if (u == null) {
            return error("用户不存在，请重新登录");
        } else if (opt != 1 && opt != 2) {
            return error("参数错误");
        } else if (votes.putIfAbsent("a" + a.optInt("Id") + ":" + u.optInt("Id"), opt) != null) {
            return error("您已经表过态了");
        }
        String key = opt == 1 ? "DingCount" : "CaiCount";
        a.put(key, a.optInt(key) + 1);
        return ok().put("DingCount", a.optInt("DingCount")).put("CaiCount", a.optInt("CaiCount"));
    }

    private JSONObject voteComment(Map<String, String> p, JSONObject u) throws JSONException {
        JSONObject c = commentById(num(p, "id", 0));
        if (c == null) {
            return error("评论不存在或已被删除");
        } else if (u == null) {
            return error("用户不存在，请重新登录");
        } else if (votes.putIfAbsent("c" + c.optInt("Id") + ":" + u.optInt("Id"), 1) != null) {
            return error("您已经赞过了");
        }
        c.put("DingCount", c.optInt("DingCount") + 1);
        return ok().put("DingCount", c.optInt("DingCount"));
    }

    private JSONObject userAction(String name, Map<String, String> p, JSONObject u) throws JSONException {
        if (u == null) {
            return error("用户不存在，请重新登录");
        }
        int uid = u.optInt("Id");
        int id = num(p, name.equals("ReportAccusation") ? "target_id" : "id", 0);
        JSONObject a = articles.get(id);
        if (name.equals("RemoveCollection")) {
            for (String s : p.getOrDefault("id_list", "").split(",")) {
                collections.getOrDefault(uid, new HashSet<>()).remove(parseInt(s.trim()));
            }
            return record(name, p, u);
        } else if (a == null && !name.equals("ReportAccusation")) {
            return error("文章不存在或已被删除");
        }
        switch (name) {
            case "ReportAccusation" -> {
                if (num(p, "cause_id", 0) == 4 && p.getOrDefault("cause_content", "").trim().isEmpty()) {
                    return error("请填写举报原因");
                }
            }
            case "Uninterested" -> uninterested.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(id);
            case "CollectContent" -> collections.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(id);
            default -> a.put("ShareCount", a.optInt("ShareCount") + 1);
        }
        return record(name, p, u);
    }

    /** Keeps the request's parameters (and the caller's user id) under the endpoint's name in state(). */
    private JSONObject record(String name, Map<String, String> p, JSONObject u) throws JSONException {
        JSONObject entry = new JSONObject(p).put("UserId", u == null ? 0 : u.optInt("Id"));
        if (!actions.has(name)) {
            actions.put(name, new JSONArray());
        }
        actions.getJSONArray(name).put(entry);
        if (name.equals("UpdateNotice")) {
            pushSwitch.put(p.getOrDefault("DeviceToken", ""), p.getOrDefault("Switch", ""));
        }
        return ok();
    }

    /** What tests may look at: users (with Mobile/Password), SMS codes, posted comments, collections, etc. */
    JSONObject state() throws JSONException {
        JSONObject counts = new JSONObject();
        for (JSONObject a : articles.values()) {
            JSONObject i = item(a);
            counts.put(String.valueOf(a.optInt("Id")), new JSONObject().put("DingCount", i.optInt("DingCount"))
                    .put("CaiCount", i.optInt("CaiCount")).put("ShareCount", i.optInt("ShareCount"))
                    .put("CommentCount", i.optInt("CommentCount")));
        }
        return new JSONObject().put("users", new JSONArray(users)).put("codes", new JSONObject(codes))
                .put("comments", new JSONArray(comments(c -> c.optInt("Id") >= firstPostedId)))
                .put("votes", new JSONObject(votes)).put("collections", idSets(collections))
                .put("uninterested", idSets(uninterested)).put("articles", counts).put("actions", actions);
    }

    // ---- helpers

    private JSONObject page(Map<String, String> p, String key, List<JSONObject> all, Item f) throws JSONException {
        int page = Math.max(1, num(p, "p", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            list.put(f.apply(all.get(i)));
        }
        return ok().put(key, list).put("PageIndex", page).put("PageSize", PAGE)
                .put("PageCount", (all.size() + PAGE - 1) / PAGE).put("Total", all.size());
    }

    private interface Item {
        JSONObject apply(JSONObject o) throws JSONException;
    }

    private static List<String> tags(JSONObject a) {
        List<String> out = new ArrayList<>();
        JSONArray t = a.optJSONArray("Tags");
        for (int i = 0; t != null && i < t.length(); i++) {
            out.add(t.optString(i));
        }
        return out;
    }

    private static JSONObject relevant(int id, String title, JSONArray covers) throws JSONException {
        return new JSONObject().put("Id", id).put("Title", title).put("CoverImgs", covers);
    }

    private static JSONObject group(int type, String name, JSONArray items) throws JSONException {
        return new JSONObject().put("type", type).put("Name", name).put("Item_List", items);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ok", "true").put("msg", "");
    }

    static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("ok", "false").put("msg", msg);
    }

    private static JSONObject idSets(Map<Integer, Set<Integer>> map) throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<Integer, Set<Integer>> e : map.entrySet()) {
            o.put(String.valueOf(e.getKey()), new JSONArray(e.getValue()));
        }
        return o;
    }

    private List<JSONObject> filter(Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : articles.values()) {
            if (test.test(a)) {
                out.add(a);
            }
        }
        return out;
    }

    private List<JSONObject> comments(Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : comments) {
            if (test.test(c)) {
                out.add(c);
            }
        }
        return out;
    }

    private static List<JSONObject> reversed(List<JSONObject> list) {
        java.util.Collections.reverse(list);
        return list;
    }

    private JSONObject commentById(int id) {
        return find(comments, c -> c.optInt("Id") == id);
    }

    private JSONObject byId(int id) {
        return find(users, u -> u.optInt("Id") == id);
    }

    private JSONObject byMobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : find(users, u -> mobile.equals(u.optString("Mobile")));
    }

    private static JSONObject find(List<JSONObject> list, Predicate<JSONObject> test) {
        for (JSONObject o : list) {
            if (test.test(o)) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> objects(JSONArray... arrays) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONArray array : arrays) {
            for (int i = 0; i < array.length(); i++) {
                out.add(array.getJSONObject(i));
            }
        }
        return out;
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        return p.containsKey(key) ? parseInt(p.get(key)) : fallback;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
