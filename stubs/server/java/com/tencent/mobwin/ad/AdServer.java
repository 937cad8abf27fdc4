/*
 * Stand-in for the ad server, used by the tests and the start only (a test-scope source root, not in the app).
 * It listens on a loopback port and answers both hosts the SDK names (ads.example, adserver.example) as their
 * HTTP proxy: start() points the JVM's http.proxyHost/http.proxyPort at it, stop() clears them.
 * Tunnel POSTs "/<fn>_enc" are decoded with the project's Packet, Struct codec and AdCrypto, recorded by function
 * name, and answered with a real encrypted Res struct: a new guid on activation, the SDK config and app settings on
 * launch, the next ad of its list on get_ad. Other GETs serve the placeholder files of stubs/server/files by name
 * (download is a copy of app.apk), chunked when the test asks for it.
 */
package com.tencent.mobwin.ad;

import MobWin.ADInfo;
import MobWin.AppSettings;
import MobWin.ReqActivateApp;
import MobWin.ReqAppLaunch;
import MobWin.ReqClickAD;
import MobWin.ReqGetAD;
import MobWin.ReqPackTunnel;
import MobWin.ReqReportAdPlayInfo;
import MobWin.ResActivateApp;
import MobWin.ResAppLaunch;
import MobWin.ResClickAD;
import MobWin.ResGetAD;
import MobWin.ResPackTunnel;
import MobWin.ResReportAdPlayInfo;
import MobWin.SDKConfig;
import MobWin.UUIDInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wire.packet.core.Packet;
import com.wire.struct.core.Struct;
import com.wire.struct.core.StructInputStream;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdServer {
    public static final String HOST = "http://ads.example/";
    private static final File FILES = new File("stubs/server/files");
    private static final Map<String, Class<? extends Struct>> REQUESTS = Map.of("activateApp", ReqActivateApp.class,
            "appLaunch", ReqAppLaunch.class, "get_ad", ReqGetAD.class, "reportAdPlayInfo", ReqReportAdPlayInfo.class,
            "click", ReqClickAD.class);

    /** The ads served in turn: text mode 0, text mode 2, image, GIF, then a web, a download and a call ad. */
    public final List<ADInfo> ads = Arrays.asList(
            ad(101, 0, null, 0, HOST + "page.html", "Fresh fruit every day", "Apples, 20% off", "Pears, two for one"),
            ad(102, 2, "text2.png", 0, HOST + "page.html", "Green tea", "Honey from the hills", "Red dates"),
            ad(103, 1, "banner.png", 0, HOST + "page.html"),
            ad(104, 1, "anim.gif", 0, HOST + "page.html"),
            ad(105, 0, null, 0, HOST + "page.html", "Recipes for every season", "Read them on our page"),
            ad(106, 0, null, 2, HOST + "files/app.apk", "Get the recipe app", "Tap to download"),
            ad(107, 0, null, 1, "5550100", "Fruit delivered to your door", "Tap to call us"));
    /** Index in ads of the next ad get_ad serves. */
    public volatile int next;
    /** When set, get_ad answers with an empty ad list. */
    public volatile boolean noAd;
    /** When set, files are sent chunked, with no length. */
    public volatile boolean chunked;
    /** When set, play reports are answered with HTTP 500. */
    public volatile boolean failPlayReports;
    /** The app settings handed out on launch (interval in seconds). */
    public final AppSettings settings = new AppSettings();
    private final SDKConfig config = new SDKConfig();

    private final Map<String, List<Struct>> received = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /** Starts a stand-in on 127.0.0.1 and makes it the JVM's HTTP proxy. */
    public static AdServer start() throws IOException {
        AdServer s = new AdServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private AdServer() {
        config.version = 2;
        config.refreshMode = 2;
        config.cacheLimit = 1024 * 1024;
        config.maxAdViews = 3;
        config.minSizeRatio = 0.8f;
        config.linkMode = 0;
        config.browserResUrl = HOST + "res/";
        config.bannerResUrl = HOST + "res/";
        // by ad type (ADInfo.adType): web, call, download
        config.iconUrls.addAll(List.of(HOST + "icons/icon_web.png", HOST + "icons/icon_call.png",
                HOST + "icons/icon_download.png"));
        settings.version = 3;
        settings.switchValue = 1; // 0 would turn the play and click reports off
        settings.interval = 20;
    }

    /** The decoded requests received for a function ("get_ad", "reportAdPlayInfo", ...), oldest first. */
    public List<Struct> received(String function) {
        List<Struct> list = received.get(function);
        return list == null ? new ArrayList<Struct>() : new ArrayList<Struct>(list);
    }

    /** How many times the file of that name was served. */
    public int fetched(String name) {
        return Collections.frequency(new ArrayList<String>(fetched), name);
    }

    private static ADInfo ad(int id, int mode, String image, int clickType, String clickUrl, String... texts) {
        ADInfo ad = new ADInfo();
        ad.adId = id;
        ad.displayMode = mode;
        ad.imageUrl = image == null ? null : HOST + "files/" + image;
        ad.adType = clickType;
        ad.clickType = clickType;
        ad.clickUrl = clickUrl;
        ad.clickInfo = "ad" + id;
        ad.texts.addAll(Arrays.asList(texts));
        return ad;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (name.endsWith("_enc") && "POST".equals(ex.getRequestMethod())) {
                tunnel(ex, name.substring(0, name.length() - 4), body);
            } else if (new File(FILES, name).isFile()) {
                fetched.add(name);
                ex.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html" : "application/octet-stream");
                byte[] file = Files.readAllBytes(new File(FILES, name).toPath());
                ex.sendResponseHeaders(200, chunked ? 0 : file.length);
                ex.getResponseBody().write(file);
            } else {
                reply(ex, 404, new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private void tunnel(HttpExchange ex, String function, byte[] body) throws IOException {
        Packet in = new Packet();
        in.decode(body);
        ReqPackTunnel tunnel = (ReqPackTunnel) in.get("req", new ReqPackTunnel());
        Class<? extends Struct> type = REQUESTS.get(function);
        byte[] plain = tunnel == null ? null : AdCrypto.decrypt(tunnel.data);
        if (type == null || plain == null) {
            reply(ex, 400, new byte[0]);
            return;
        }
        Struct req;
        try {
            req = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        req.readFrom(new StructInputStream(plain));
        received.computeIfAbsent(function, k -> Collections.synchronizedList(new ArrayList<Struct>())).add(req);
        Struct answer = answer(function);
        if (answer == null) {
            reply(ex, 500, new byte[0]);
            return;
        }
        ResPackTunnel res = new ResPackTunnel();
        res.data = AdCrypto.encrypt(answer.toByteArray());
        Packet out = new Packet();
        out.setRequestId(in.getRequestId());
        out.setServantName("mobilewin");
        out.setFunctionName(in.getFunctionName());
        out.put("res", res);
        reply(ex, 200, out.encode());
    }

    /** The answer to a request, or null for a failure. */
    private Struct answer(String function) {
        switch (function) {
            case "activateApp":
                ResActivateApp activated = new ResActivateApp();
                activated.uuidInfo = new UUIDInfo();
                activated.uuidInfo.result = 1;
                activated.uuidInfo.guid = UUID.randomUUID().toString();
                activated.uuidInfo.version = 1;
                return activated;
            case "appLaunch":
                ResAppLaunch launched = new ResAppLaunch();
                launched.config = config;
                launched.settings = settings;
                return launched;
            case "get_ad":
                ResGetAD res = new ResGetAD();
                if (!noAd) {
                    synchronized (this) {
                        res.ads.add(ads.get(next));
                        next = (next + 1) % ads.size();
                    }
                }
                return res;
            case "reportAdPlayInfo":
                return failPlayReports ? null : new ResReportAdPlayInfo();
            default:
                return new ResClickAD();
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }
}
