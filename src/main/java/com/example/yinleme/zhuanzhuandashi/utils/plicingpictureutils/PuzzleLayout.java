package com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

/**
 * A collage template: the frame cut into areas. Each area is a convex polygon in unit
 * coordinates (0..1 across the frame), given as x0, y0, x1, y1, ... Straight templates cut the
 * frame with horizontal and vertical lines, slant templates with sloping ones.
 * PuzzleUtils.getPuzzleLayout(getType(), getAreaCount(), getThemeId()) rebuilds the same layout.
 */
public class PuzzleLayout {
    public static final int TYPE_SLANT = 0;
    public static final int TYPE_STRAIGHT = 1;

    private final int type;
    private final int themeId;
    private final List<float[]> areas;

    PuzzleLayout(int type, int themeId, List<float[]> areas) {
        this.type = type;
        this.themeId = themeId;
        this.areas = areas;
    }

    public int getType() {
        return type;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getAreaCount() {
        return areas.size();
    }

    /**
     * Area index placed in bounds (px) and moved inwards by padding px on every side, so that
     * neighbouring areas are 2 * padding apart.
     */
    public float[] getArea(int index, RectF bounds, float padding) {
        float[] unit = areas.get(index);
        int n = unit.length / 2;
        float[] points = new float[unit.length];
        for (int i = 0; i < n; i++) {
            points[2 * i] = bounds.left + unit[2 * i] * bounds.width();
            points[2 * i + 1] = bounds.top + unit[2 * i + 1] * bounds.height();
        }
        if (padding <= 0) {
            return points;
        }
        float cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            cx += points[2 * i];
            cy += points[2 * i + 1];
        }
        cx /= n;
        cy /= n;
        // Each edge is shifted along its inward normal; the new corners are where neighbouring
        // shifted edges meet.
        float[] lineX = new float[n], lineY = new float[n], dirX = new float[n], dirY = new float[n];
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float dx = points[2 * j] - points[2 * i];
            float dy = points[2 * j + 1] - points[2 * i + 1];
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            float nx = -dy / length, ny = dx / length;
            float mx = (points[2 * i] + points[2 * j]) / 2, my = (points[2 * i + 1] + points[2 * j + 1]) / 2;
            if ((cx - mx) * nx + (cy - my) * ny < 0) {
                nx = -nx;
                ny = -ny;
            }
            lineX[i] = points[2 * i] + nx * padding;
            lineY[i] = points[2 * i + 1] + ny * padding;
            dirX[i] = dx;
            dirY[i] = dy;
        }
        float[] inset = new float[unit.length];
        for (int i = 0; i < n; i++) {
            int prev = (i + n - 1) % n;
            float cross = dirX[prev] * dirY[i] - dirY[prev] * dirX[i];
            if (Math.abs(cross) < 1e-6f) {
                inset[2 * i] = lineX[i];
                inset[2 * i + 1] = lineY[i];
                continue;
            }
            float t = ((lineX[i] - lineX[prev]) * dirY[i] - (lineY[i] - lineY[prev]) * dirX[i]) / cross;
            inset[2 * i] = lineX[prev] + t * dirX[prev];
            inset[2 * i + 1] = lineY[prev] + t * dirY[prev];
        }
        return inset;
    }

    /** The outline of a polygon (px) with its corners rounded by radius px. */
    public static Path buildPath(float[] polygon, float radius) {
        Path path = new Path();
        int n = polygon.length / 2;
        if (radius <= 0) {
            path.moveTo(polygon[0], polygon[1]);
            for (int i = 1; i < n; i++) {
                path.lineTo(polygon[2 * i], polygon[2 * i + 1]);
            }
            path.close();
            return path;
        }
        for (int i = 0; i < n; i++) {
            int prev = (i + n - 1) % n;
            int next = (i + 1) % n;
            float x = polygon[2 * i], y = polygon[2 * i + 1];
            float[] in = towards(x, y, polygon[2 * prev], polygon[2 * prev + 1], radius);
            float[] out = towards(x, y, polygon[2 * next], polygon[2 * next + 1], radius);
            if (i == 0) {
                path.moveTo(in[0], in[1]);
            } else {
                path.lineTo(in[0], in[1]);
            }
            path.quadTo(x, y, out[0], out[1]);
        }
        path.close();
        return path;
    }

    /** The point radius px from (x, y) towards (tx, ty), at most halfway. */
    private static float[] towards(float x, float y, float tx, float ty, float radius) {
        float dx = tx - x, dy = ty - y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float d = Math.min(radius, length / 2);
        return new float[]{x + dx / length * d, y + dy / length * d};
    }

    /** The bounding box of a polygon. */
    public static RectF bounds(float[] polygon) {
        RectF rect = new RectF(polygon[0], polygon[1], polygon[0], polygon[1]);
        for (int i = 1; i < polygon.length / 2; i++) {
            rect.union(polygon[2 * i], polygon[2 * i + 1]);
        }
        return rect;
    }

    /** Whether (x, y) lies inside the polygon. */
    public static boolean contains(float[] polygon, float x, float y) {
        boolean inside = false;
        int n = polygon.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = polygon[2 * i], yi = polygon[2 * i + 1];
            float xj = polygon[2 * j], yj = polygon[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
