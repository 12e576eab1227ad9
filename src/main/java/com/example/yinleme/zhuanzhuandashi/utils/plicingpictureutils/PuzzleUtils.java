package com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage templates. Straight ones (type 1) exist for one to nine pieces, slant ones
 * (type 0) for one to three; themeId numbers the templates of one type and piece count.
 */
public class PuzzleUtils {
    public static final int MAX_PIECES = 9;

    /**
     * The template of the given type, piece count and theme. Counts are kept to 1..9; a slant
     * request for more than three pieces gives the straight template of that theme.
     */
    public static PuzzleLayout getPuzzleLayout(int type, int pieceCount, int themeId) {
        int count = clampCount(pieceCount);
        if (type == PuzzleLayout.TYPE_SLANT && count <= 3) {
            return new PuzzleLayout(PuzzleLayout.TYPE_SLANT, themeId, slantAreas(count, themeId));
        }
        return new PuzzleLayout(PuzzleLayout.TYPE_STRAIGHT, themeId, straightAreas(count, themeId));
    }

    /** Every template for the piece count: the slant ones first, then the straight ones. */
    public static List<PuzzleLayout> getPuzzleLayouts(int pieceCount) {
        int count = clampCount(pieceCount);
        List<PuzzleLayout> layouts = new ArrayList<>();
        int slantThemes = slantThemeCount(count);
        for (int theme = 0; theme < slantThemes; theme++) {
            layouts.add(getPuzzleLayout(PuzzleLayout.TYPE_SLANT, count, theme));
        }
        int straightThemes = straightThemeCount(count);
        for (int theme = 0; theme < straightThemes; theme++) {
            layouts.add(getPuzzleLayout(PuzzleLayout.TYPE_STRAIGHT, count, theme));
        }
        return layouts;
    }

    private static int clampCount(int pieceCount) {
        return Math.max(1, Math.min(MAX_PIECES, pieceCount));
    }

    // ---- straight templates ----

    // Each template is a list of cuts: R = rows (cells per row), C = columns (cells per column),
    // V/H = one vertical/horizontal cut at the given fraction, L/T/Rt/B = a big cell on that side
    // with the remaining cells in a line beside it.
    private static final String[][] STRAIGHT = {
            {"R1"},
            {"C1,1", "R1,1", "V0.333", "H0.333", "V0.667", "H0.667"},
            {"C1,1,1", "R1,1,1", "L2", "T2", "Rt2", "B2"},
            {"R2,2", "C1,1,1,1", "R1,1,1,1", "T3", "L3", "B3", "Rt3"},
            {"R2,3", "R3,2", "C2,3", "C3,2", "T4", "L4"},
            {"R2,2,2", "R3,3", "R1,2,3", "R3,2,1", "C1,2,3"},
            {"R2,3,2", "R3,1,3", "C2,3,2", "R3,4", "R4,3"},
            {"R2,2,2,2", "R4,4", "R3,2,3", "C3,2,3"},
            {"R3,3,3", "R4,1,4", "R2,3,4", "C4,1,4"},
    };

    private static int straightThemeCount(int count) {
        return STRAIGHT[count - 1].length;
    }

    private static List<float[]> straightAreas(int count, int themeId) {
        String spec = STRAIGHT[count - 1][themeId];
        List<float[]> areas = new ArrayList<>();
        if (spec.startsWith("Rt")) {
            bigCell(areas, 'R', Integer.parseInt(spec.substring(2)));
        } else if (spec.charAt(0) == 'R' || spec.charAt(0) == 'C') {
            String[] parts = spec.substring(1).split(",");
            int lines = parts.length;
            for (int line = 0; line < lines; line++) {
                int cells = Integer.parseInt(parts[line]);
                for (int cell = 0; cell < cells; cell++) {
                    float a0 = line / (float) lines, a1 = (line + 1) / (float) lines;
                    float b0 = cell / (float) cells, b1 = (cell + 1) / (float) cells;
                    areas.add(spec.charAt(0) == 'R' ? rect(b0, a0, b1, a1) : rect(a0, b0, a1, b1));
                }
            }
        } else if (spec.charAt(0) == 'V' || spec.charAt(0) == 'H') {
            float f = Float.parseFloat(spec.substring(1));
            if (spec.charAt(0) == 'V') {
                areas.add(rect(0, 0, f, 1));
                areas.add(rect(f, 0, 1, 1));
            } else {
                areas.add(rect(0, 0, 1, f));
                areas.add(rect(0, f, 1, 1));
            }
        } else {
            bigCell(areas, spec.charAt(0), Integer.parseInt(spec.substring(1)));
        }
        return areas;
    }

    /** A big cell filling half the frame on one side, the other half cut into rest cells. */
    private static void bigCell(List<float[]> areas, char side, int rest) {
        switch (side) {
            case 'L':
                areas.add(rect(0, 0, 0.5f, 1));
                for (int i = 0; i < rest; i++) {
                    areas.add(rect(0.5f, i / (float) rest, 1, (i + 1) / (float) rest));
                }
                break;
            case 'R':
                for (int i = 0; i < rest; i++) {
                    areas.add(rect(0, i / (float) rest, 0.5f, (i + 1) / (float) rest));
                }
                areas.add(rect(0.5f, 0, 1, 1));
                break;
            case 'T':
                areas.add(rect(0, 0, 1, 0.5f));
                for (int i = 0; i < rest; i++) {
                    areas.add(rect(i / (float) rest, 0.5f, (i + 1) / (float) rest, 1));
                }
                break;
            default: // 'B'
                for (int i = 0; i < rest; i++) {
                    areas.add(rect(i / (float) rest, 0, (i + 1) / (float) rest, 0.5f));
                }
                areas.add(rect(0, 0.5f, 1, 1));
                break;
        }
    }

    private static float[] rect(float left, float top, float right, float bottom) {
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }

    // ---- slant templates ----

    private static int slantThemeCount(int count) {
        switch (count) {
            case 2:
                return 3;
            case 3:
                return 3;
            default:
                return 0; // one piece: same as the straight one; over three: getPuzzleLayout gives straight ones
        }
    }

    private static List<float[]> slantAreas(int count, int themeId) {
        List<float[]> areas = new ArrayList<>();
        if (count == 1) {
            areas.add(rect(0, 0, 1, 1));
        } else if (count == 2) {
            switch (themeId) {
                case 0: // a sloping vertical cut, leaning right at the top
                    areas.add(new float[]{0, 0, 0.6f, 0, 0.4f, 1, 0, 1});
                    areas.add(new float[]{0.6f, 0, 1, 0, 1, 1, 0.4f, 1});
                    break;
                case 1: // a sloping horizontal cut
                    areas.add(new float[]{0, 0, 1, 0, 1, 0.4f, 0, 0.6f});
                    areas.add(new float[]{0, 0.6f, 1, 0.4f, 1, 1, 0, 1});
                    break;
                default: // a sloping vertical cut, leaning left at the top
                    areas.add(new float[]{0, 0, 0.4f, 0, 0.6f, 1, 0, 1});
                    areas.add(new float[]{0.4f, 0, 1, 0, 1, 1, 0.6f, 1});
                    break;
            }
        } else {
            switch (themeId) {
                case 0: // two sloping vertical cuts
                    areas.add(new float[]{0, 0, 0.4f, 0, 0.27f, 1, 0, 1});
                    areas.add(new float[]{0.4f, 0, 0.73f, 0, 0.6f, 1, 0.27f, 1});
                    areas.add(new float[]{0.73f, 0, 1, 0, 1, 1, 0.6f, 1});
                    break;
                case 1: // two sloping horizontal cuts
                    areas.add(new float[]{0, 0, 1, 0, 1, 0.27f, 0, 0.4f});
                    areas.add(new float[]{0, 0.4f, 1, 0.27f, 1, 0.6f, 0, 0.73f});
                    areas.add(new float[]{0, 0.73f, 1, 0.6f, 1, 1, 0, 1});
                    break;
                default: // a sloping vertical cut, its right part cut by a sloping line
                    areas.add(new float[]{0, 0, 0.55f, 0, 0.45f, 1, 0, 1});
                    areas.add(new float[]{0.55f, 0, 1, 0, 1, 0.45f, 0.495f, 0.55f});
                    areas.add(new float[]{0.495f, 0.55f, 1, 0.45f, 1, 1, 0.45f, 1});
                    break;
            }
        }
        return areas;
    }
}
