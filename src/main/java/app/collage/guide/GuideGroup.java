package app.collage.guide;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The draggable dividers of one template. A divider is a run of straight inner edges that lie on
 * one line and belong to two cells or more; dragging it moves the cells' own corner points.
 */
public class GuideGroup {
    private static final float EPSILON = 0.5f;

    /** No cell may get narrower than this across a divider. */
    public float minSize;
    public boolean visible;
    public ArrayList<GuideLine> lines = new ArrayList<>();
    /** The divider being dragged, or -1. */
    public int selectedIndex = -1;
    private final ArrayList<ArrayList<PointF>> cells;
    private final int width;
    private final int height;

    public GuideGroup(Context context, ArrayList<ArrayList<PointF>> cells, int width, int height, boolean visible) {
        this.cells = cells;
        this.width = width;
        this.height = height;
        this.visible = visible;
    }

    public void build() {
        lines.clear();
        // Every inner edge as (ax, ay, bx, by, cell).
        ArrayList<float[]> edges = new ArrayList<>();
        for (int c = 0; c < cells.size(); c++) {
            ArrayList<PointF> cell = cells.get(c);
            for (int i = 0; i < cell.size(); i++) {
                PointF a = cell.get(i);
                PointF b = cell.get((i + 1) % cell.size());
                if (!onBorder(a, b) && (a.x != b.x || a.y != b.y)) {
                    edges.add(new float[]{a.x, a.y, b.x, b.y, c});
                }
            }
        }
        // Edges on one line that touch or overlap join one group.
        int[] group = new int[edges.size()];
        for (int i = 0; i < group.length; i++) {
            group[i] = i;
        }
        for (int i = 0; i < edges.size(); i++) {
            for (int j = i + 1; j < edges.size(); j++) {
                if (joined(edges.get(i), edges.get(j))) {
                    int from = root(group, j), to = root(group, i);
                    group[from] = to;
                }
            }
        }
        for (int i = 0; i < edges.size(); i++) {
            if (root(group, i) != i) {
                continue;
            }
            float[] edge = edges.get(i);
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            boolean shared = false;
            GuideLine line = null;
            for (int j = 0; j < edges.size(); j++) {
                if (root(group, j) != i) {
                    continue;
                }
                float[] other = edges.get(j);
                shared |= other[4] != edge[4];
                if (line == null) {
                    line = new GuideLine(edge[2] - edge[0], edge[3] - edge[1], 0);
                    line.position = edge[0] * line.normalX + edge[1] * line.normalY;
                }
                float along1 = other[0] * line.normalY - other[1] * line.normalX;
                float along2 = other[2] * line.normalY - other[3] * line.normalX;
                min = Math.min(min, Math.min(along1, along2));
                max = Math.max(max, Math.max(along1, along2));
            }
            if (!shared) {
                continue;
            }
            for (ArrayList<PointF> cell : cells) {
                for (PointF point : cell) {
                    float along = point.x * line.normalY - point.y * line.normalX;
                    if (Math.abs(point.x * line.normalX + point.y * line.normalY - line.position) < EPSILON
                            && along > min - EPSILON && along < max + EPSILON) {
                        line.points.add(point);
                    }
                }
            }
            line.apply();
            lines.add(line);
        }
    }

    /**
     * Moves the dragged divider by the part of (dx, dy) along its normal, in content pixels,
     * unless a cell beside it would get narrower than minSize.
     */
    public void moveSelected(float dx, float dy) {
        if (selectedIndex < 0 || selectedIndex >= lines.size()) {
            return;
        }
        GuideLine line = lines.get(selectedIndex);
        float target = line.position + dx * line.normalX + dy * line.normalY;
        for (ArrayList<PointF> cell : cells) {
            float centre = 0;
            boolean touches = false;
            for (PointF point : cell) {
                centre += (point.x * line.normalX + point.y * line.normalY) / cell.size();
                touches |= line.points.contains(point);
            }
            if (!touches) {
                continue;
            }
            // The cell's extent on its side of the divider once it has moved.
            float side = Math.signum(centre - line.position);
            float extent = 0;
            for (PointF point : cell) {
                if (!line.points.contains(point)) {
                    extent = Math.max(extent, side * (point.x * line.normalX + point.y * line.normalY - target));
                }
            }
            if (extent < minSize) {
                return;
            }
        }
        line.position = target;
    }

    /** Writes the dividers' positions into the cells' corner points. */
    public void apply() {
        for (GuideLine line : lines) {
            line.apply();
        }
    }

    private boolean onBorder(PointF a, PointF b) {
        return (near(a.x, 0) && near(b.x, 0)) || (near(a.x, width) && near(b.x, width))
                || (near(a.y, 0) && near(b.y, 0)) || (near(a.y, height) && near(b.y, height));
    }

    private static boolean near(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }

    /** Whether two edges lie on one line and touch or overlap. */
    private static boolean joined(float[] e, float[] f) {
        float dx = e[2] - e[0], dy = e[3] - e[1];
        float length = (float) Math.hypot(dx, dy);
        for (int k = 0; k < 4; k += 2) {
            if (Math.abs((f[k] - e[0]) * dy - (f[k + 1] - e[1]) * dx) / length > EPSILON) {
                return false;
            }
        }
        float f1 = ((f[0] - e[0]) * dx + (f[1] - e[1]) * dy) / length;
        float f2 = ((f[2] - e[0]) * dx + (f[3] - e[1]) * dy) / length;
        return Math.max(f1, f2) > -EPSILON && Math.min(f1, f2) < length + EPSILON;
    }

    private static int root(int[] group, int i) {
        while (group[i] != i) {
            i = group[i];
        }
        return i;
    }
}
