// Stand-in for the native navigation engine (not available). It initialises, keeps the start, via
// and end points it is given (map units), and plans between them along the geometry: a leg runs
// east/west and then north/south, with a node at each bend, via point and the destination (no road
// network, so roads have no names). Started in demo mode (2) it moves the car along the route once
// a second (10 m/s, changed by control 266600452; 266600449 pauses, 266600450 resumes); started on
// GPS (1) it moves the car to each fix projected onto the route and plans again from the fix when
// that is more than 60 m off. It sends the guidance messages the Java side reads through
// MessageProxy (route 267583492, started 267583521/4, guide 267583504/267557273/267583497, data
// 267583490/267583491/267583489, junction view 267583507/267583505/267583506), answers the bundle
// queries from the plan, speaks the prompts through the callback, and draws each junction image as
// one plain PNG. Coordinate conversion is done for real (GeoUtils). Other natives answer
// Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.navi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.tools.GeoUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(JNINavi.class)
public class ShadowJNINavi {
    static final int MSG_ROUTE = 267583492, MSG_STARTED = 267583521, MSG_GUIDE_START = 267583504,
            MSG_GUIDE_UPDATE = 267557273, MSG_GUIDE_STOP = 267583497, MSG_DATA_START = 267583490,
            MSG_DATA_UPDATE = 267583491, MSG_DATA_STOP = 267583489, MSG_RASTER_START = 267583507,
            MSG_RASTER_UPDATE = 267583505, MSG_RASTER_STOP = 267583506;
    static final String[] TURN_NAMES = {"直行", "直行", "右前方转弯", "右转", "右后方转弯", "掉头", "左后方转弯",
            "左转", "左前方转弯"};
    static final int TURN_VIA = 15, RASTER_DIST = 300, OFF_ROUTE = 60;
    static final double CAR_SPEED = 8.3; // m/s used for the time estimates (30 km/h)

    @RealObject
    private JNINavi real;
    private boolean initialised;
    private double[] start, end, via;
    private int mode = 2;
    /** Route nodes in map units, turn type of each node, and the metres from the start to each. */
    private final List<double[]> nodes = new ArrayList<double[]>();
    private final List<Integer> turns = new ArrayList<Integer>();
    private double[] along;
    private double scale = 1;
    private double pos; // metres travelled
    private int nextNode = -1, spoken, speed = 10;
    private boolean running, paused, demo, raster, browse;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        public void run() {
            if (running && demo) {
                if (!paused) {
                    moveTo(pos + speed);
                }
                if (running) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Implementation
    protected boolean InitNaviEngine(String path, boolean defaultUi) {
        initialised = true;
        return true;
    }

    @Implementation
    protected boolean UnInitNaviEngine() {
        StopNavi();
        initialised = false;
        return true;
    }

    @Implementation
    protected boolean SetNaviStartPoint(Bundle b) {
        if (!initialised || !b.containsKey("ptx")) {
            return false;
        }
        start = new double[] {b.getInt("ptx"), b.getInt("pty")};
        return true;
    }

    @Implementation
    protected boolean SetNaviEndPoint(Bundle b) {
        if (!initialised || !b.containsKey("ptx")) {
            return false;
        }
        end = new double[] {b.getInt("ptx"), b.getInt("pty")};
        via = b.containsKey("Viax") ? new double[] {b.getInt("Viax"), b.getInt("Viay")} : null;
        return true;
    }

    /** Plans start - via - end; the route message goes out with the mode, or with -1 when nothing is planned. */
    @Implementation
    protected boolean CalcNaviRoute(Bundle options) {
        mode = options.getInt("routeplanmode", mode);
        boolean ok = plan();
        MessageProxy.post(MSG_ROUTE, ok ? mode : -1, 0);
        return ok;
    }

    private boolean plan() {
        nodes.clear();
        turns.clear();
        if (!initialised || start == null || end == null) {
            return false;
        }
        scale = Math.cos(Math.toRadians(GeoUtils.toLonLat(start[0], start[1])[1]));
        nodes.add(start);
        if (via != null) {
            leg(start, via);
            nodes.add(via);
        }
        leg(via != null ? via : start, end);
        nodes.add(end);
        along = new double[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            along[i] = i == 0 ? 0 : along[i - 1] + dist(nodes.get(i - 1), nodes.get(i));
            turns.add(i == 0 ? 0 : nodes.get(i) == via ? TURN_VIA
                    : i == nodes.size() - 1 ? 0 : turn(nodes.get(i - 1), nodes.get(i), nodes.get(i + 1)));
        }
        pos = 0;
        nextNode = 1;
        spoken = 0;
        return total() > 0;
    }

    private void leg(double[] a, double[] b) {
        if (Math.abs(a[0] - b[0]) * scale > 30 && Math.abs(a[1] - b[1]) * scale > 30) {
            nodes.add(new double[] {b[0], a[1]});
        }
    }

    private double dist(double[] a, double[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]) * scale;
    }

    private static double bearing(double[] a, double[] b) {
        return Math.toDegrees(Math.atan2(b[0] - a[0], b[1] - a[1]));
    }

    private static int turn(double[] a, double[] b, double[] c) {
        double d = bearing(b, c) - bearing(a, b);
        d = ((d % 360) + 540) % 360 - 180;
        double m = Math.abs(d);
        if (m < 20) {
            return 1;
        }
        if (m >= 170) {
            return 5;
        }
        int right = m < 60 ? 2 : m < 135 ? 3 : 4;
        return d > 0 ? right : 10 - right;
    }

    private double total() {
        return along == null || along.length == 0 ? 0 : along[along.length - 1];
    }

    @Implementation
    protected boolean StartNavi(int locateMode, String path) {
        if (nodes.isEmpty()) {
            return false;
        }
        demo = locateMode == 2;
        running = true;
        paused = false;
        raster = false;
        MessageProxy.post(MSG_STARTED, 4, 0);
        MessageProxy.post(MSG_DATA_START, (int) total(), (int) (total() / CAR_SPEED));
        MessageProxy.post(MSG_GUIDE_START, nextNode, 0);
        speak("开始导航，全程" + distText(total()));
        moveTo(pos);
        handler.removeCallbacks(tick);
        if (demo) {
            handler.postDelayed(tick, 1000);
        }
        return true;
    }

    @Implementation
    protected boolean StopNavi() {
        boolean was = running;
        running = false;
        handler.removeCallbacks(tick);
        return was;
    }

    @Implementation
    protected void DeleteRoute() {
        StopNavi();
        nodes.clear();
        turns.clear();
        along = null;
    }

    @Implementation
    protected int NaviControlProc(int opt, int wParam, int lParam) {
        if (opt == 266600449) {
            paused = true;
        } else if (opt == 266600450) {
            paused = false;
        } else if (opt == 266600452) {
            speed = Math.max(1, speed + wParam);
        } else {
            return 0;
        }
        return 1;
    }

    @Implementation
    protected void UpdateLocationGPS(double lon, double lat, float speedMs, float dir, float accuracy,
            double altitude, double time) {
        if (!running || demo || (lon == 0 && lat == 0)) {
            return;
        }
        double[] p = GeoUtils.toMapUnits(lon, lat);
        double best = Double.MAX_VALUE, at = pos;
        for (int i = 1; i < nodes.size(); i++) {
            double[] a = nodes.get(i - 1), b = nodes.get(i);
            double len = Math.hypot(b[0] - a[0], b[1] - a[1]);
            double t = len == 0 ? 0 : Math.max(0, Math.min(1,
                    ((p[0] - a[0]) * (b[0] - a[0]) + (p[1] - a[1]) * (b[1] - a[1])) / (len * len)));
            double d = dist(p, new double[] {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])});
            if (d < best) {
                best = d;
                at = along[i - 1] + t * len * scale;
            }
        }
        if (best > OFF_ROUTE) {
            start = p;
            via = null;
            speak("您已偏离路线，已为您重新规划路线");
            plan();
            MessageProxy.post(MSG_ROUTE, mode, 0);
            MessageProxy.post(MSG_GUIDE_START, nextNode, 0);
            moveTo(0);
        } else {
            moveTo(at);
        }
    }

    /** Moves the car to the distance along the route and sends what changed. */
    private void moveTo(double to) {
        pos = Math.min(to, total());
        while (nextNode < nodes.size() - 1 && pos >= along[nextNode]) {
            nextNode++;
            spoken = 0;
            if (raster) {
                raster = false;
                MessageProxy.post(MSG_RASTER_STOP, 0, 0);
            }
            MessageProxy.post(MSG_GUIDE_START, nextNode, 0);
        }
        int leg = (int) (along[nextNode] - along[nextNode - 1]), left = (int) (along[nextNode] - pos);
        double rest = total() - pos;
        MessageProxy.post(MSG_GUIDE_UPDATE, leg, left);
        MessageProxy.post(MSG_DATA_UPDATE, (int) rest, (int) (rest / CAR_SPEED));
        if (rest < (demo ? 1 : 20)) {
            running = false;
            handler.removeCallbacks(tick);
            speak("到达目的地，本次导航结束");
            MessageProxy.post(MSG_GUIDE_STOP, 0, 0);
            MessageProxy.post(MSG_DATA_STOP, 0, 0);
            return;
        }
        boolean last = nextNode == nodes.size() - 1;
        if (!last && left <= RASTER_DIST) {
            MessageProxy.post(raster ? MSG_RASTER_UPDATE : MSG_RASTER_START, leg, left);
            raster = true;
        }
        String what = last ? "到达目的地" : turns.get(nextNode) == TURN_VIA ? "到达途经点" : TURN_NAMES[turns.get(nextNode)];
        if (left <= 100 && spoken < 2) {
            spoken = 2;
            speak("前方" + distText(left) + what);
        } else if (left <= 500 && spoken < 1) {
            spoken = 1;
            speak(distText(left) + "后" + what);
        }
    }

    private static String distText(double m) {
        return m >= 1000 ? String.format(java.util.Locale.ROOT, "%.1f公里", m / 1000) : ((int) m / 10 * 10) + "米";
    }

    private void speak(String text) {
        real.playTTSText(text, false);
    }

    private double[] carPoint() {
        int seg = Math.max(1, Math.min(nextNode, nodes.size() - 1));
        double[] a = nodes.get(seg - 1), b = nodes.get(seg);
        double len = along[seg] - along[seg - 1];
        double t = len == 0 ? 1 : Math.max(0, Math.min(1, (pos - along[seg - 1]) / len));
        return new double[] {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
    }

    @Implementation
    protected boolean GetCarPoint(Bundle out) {
        if (nodes.isEmpty()) {
            return false;
        }
        double[] c = carPoint();
        out.putInt("ptx", (int) c[0]);
        out.putInt("pty", (int) c[1]);
        return true;
    }

    @Implementation
    protected boolean GetNavEndPoint(Bundle out) {
        if (end == null) {
            return false;
        }
        out.putInt("ptx", (int) end[0]);
        out.putInt("pty", (int) end[1]);
        return true;
    }

    /** Previous (-3) or next (-2) node from the given index: index, name, x, y; null past either end. */
    @Implementation
    protected Bundle NaviNodePreNext(int option, int index) {
        int i = index + (option == -2 ? 1 : option == -3 ? -1 : 0);
        if (i < 0 || i >= nodes.size()) {
            return null;
        }
        Bundle b = new Bundle();
        b.putInt("index", i);
        b.putString("name", i == nodes.size() - 1 ? "到达目的地" : turns.get(i) == TURN_VIA ? "到达途经点"
                : TURN_NAMES[turns.get(i)]);
        b.putInt("x", (int) nodes.get(i)[0]);
        b.putInt("y", (int) nodes.get(i)[1]);
        return b;
    }

    @Implementation
    protected boolean isViaPointValid() {
        return true;
    }

    @Implementation
    protected boolean IsBrowseStatus() {
        return browse;
    }

    @Implementation
    protected boolean SetBrowseStatus(boolean b) {
        browse = b;
        return true;
    }

    @Implementation
    protected Bundle getNaviBundle(int key, int wParam, int lParam) {
        Bundle b = new Bundle();
        if (key == 266534912) {
            int n = nodes.size();
            int[] distance = new int[n], turntype = new int[n];
            String[] names = new String[n];
            for (int i = 0; i < n; i++) {
                distance[i] = i < n - 1 ? (int) (along[i + 1] - along[i]) : 0;
                turntype[i] = turns.get(i);
                names[i] = "";
            }
            b.putInt("totaldistance", (int) total());
            b.putInt("totaltime", (int) (total() / CAR_SPEED));
            b.putInt("nodenum", n);
            b.putStringArray("nextroadname", names);
            b.putIntArray("distance", distance);
            b.putIntArray("turntype", turntype);
        } else if (key == 266534913 && raster) {
            b.putString("bg_name", "bg_" + nextNode);
            b.putString("arrow_name", "arrow_" + turns.get(nextNode));
            b.putString("road_name", "");
        } else if (key == 266534919 && !nodes.isEmpty()) {
            int seg = Math.max(1, Math.min(nextNode, nodes.size() - 1));
            double h = (bearing(nodes.get(seg - 1), nodes.get(seg)) + 360 + 22.5) % 360;
            b.putInt("hud_head_angle", (int) (h / 45));
        } else if (key != 266534915) {
            return null;
        }
        return b;
    }

    /** The junction view: the background as one grey square, the arrow as one blue bar. */
    @Implementation
    protected byte[] getImageBuffer(String name, int background) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background == 1 ? Color.GRAY : new Color(0x2060E0));
        if (background == 1) {
            g.fillRect(0, 0, 64, 64);
        } else {
            g.fillRect(26, 8, 12, 48);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    @Implementation
    protected Bundle CoordtransGC2MC(double longitude, double latitude) {
        return toMc(longitude, latitude);
    }

    @Implementation
    protected Bundle CoordTransWGSLL2MC(double longitude, double latitude) {
        return toMc(longitude, latitude);
    }

    private static Bundle toMc(double longitude, double latitude) {
        double[] mc = GeoUtils.toMapUnits(longitude, latitude);
        Bundle b = new Bundle();
        b.putInt("ptX", (int) mc[0]);
        b.putInt("ptY", (int) mc[1]);
        return b;
    }
}
