package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid on which the user traces, cell by cell, the order in which the LEDs of a module light up
 * during smart setting. The traced area is getPaddedWidth columns by getLineHeight rows, cut into
 * units of getUnitWidth columns. A tap on a free cell adds it (and, when it lies in line with the
 * last point, every cell in between); a tap on a traced cell rolls the trace back to it. Every
 * change is reported to the listener, which mirrors it on the card.
 */
public class TracePointView extends View {

    private static final int COLOR_GRID = Color.parseColor("#D0D0D0");
    private static final int COLOR_AREA = Color.parseColor("#F3F7FD");
    private static final int COLOR_UNIT = Color.parseColor("#7A9CC6");
    private static final int COLOR_POINT = Color.parseColor("#2F80ED");
    private static final int COLOR_LAST = Color.parseColor("#E53935");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Point> points = new ArrayList<>();
    private final List<Point> redoPoints = new ArrayList<>();
    private int columns = 35;
    private int rows = 20;
    private float cellSize;
    private float fixedCellSize;
    private TracePointListener callback;

    public TracePointView(Context context) {
        this(context, null);
    }

    public TracePointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        requestLayout();
        invalidate();
    }

    public void setCellSize(float cellSize) {
        this.fixedCellSize = cellSize;
        requestLayout();
        invalidate();
    }

    public void setCallback(TracePointListener callback) {
        this.callback = callback;
    }

    /**
     * The trace as rows of the traced area, down to the last row that holds a point: each cell
     * holds the 1-based number of the point traced on it, or 0.
     */
    public List<int[]> getTraceData() {
        int height = 0;
        for (Point point : points) {
            height = Math.max(height, point.y + 1);
        }
        List<int[]> lines = new ArrayList<>();
        for (int r = 0; r < height; r++) {
            lines.add(new int[areaColumns()]);
        }
        for (int i = 0; i < points.size(); i++) {
            lines.get(points.get(i).y)[points.get(i).x] = i + 1;
        }
        return lines;
    }

    /** Removes the last point; redo puts it back. */
    public void undo() {
        if (points.isEmpty()) {
            return;
        }
        redoPoints.add(points.remove(points.size() - 1));
        if (callback != null) {
            callback.popPoint();
        }
        invalidate();
    }

    public void redo() {
        if (redoPoints.isEmpty()) {
            return;
        }
        Point point = redoPoints.remove(redoPoints.size() - 1);
        points.add(point);
        if (callback != null) {
            callback.pushNextPoint(point);
        }
        invalidate();
    }

    /** Empties the trace without telling the listener; the caller clears its own list. */
    public void clear() {
        points.clear();
        redoPoints.clear();
        invalidate();
    }

    public void reset() {
        clear();
    }

    private int areaColumns() {
        return callback == null ? columns : Math.min(columns, callback.getPaddedWidth());
    }

    private int areaRows() {
        return callback == null ? rows : Math.min(rows, callback.getLineHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        cellSize = fixedCellSize > 0 ? fixedCellSize : (float) width / Math.max(1, columns);
        int height = resolveSize((int) (cellSize * rows) + 1, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cellSize <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_AREA);
        canvas.drawRect(0, 0, areaColumns() * cellSize, areaRows() * cellSize, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(COLOR_GRID);
        for (int c = 0; c <= columns; c++) {
            canvas.drawLine(c * cellSize, 0, c * cellSize, rows * cellSize, paint);
        }
        for (int r = 0; r <= rows; r++) {
            canvas.drawLine(0, r * cellSize, columns * cellSize, r * cellSize, paint);
        }
        int unit = callback == null ? 0 : callback.getUnitWidth();
        if (unit > 0) {
            paint.setColor(COLOR_UNIT);
            paint.setStrokeWidth(2);
            for (int c = unit; c < areaColumns(); c += unit) {
                canvas.drawLine(c * cellSize, 0, c * cellSize, areaRows() * cellSize, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            float cx = (point.x + 0.5f) * cellSize;
            float cy = (point.y + 0.5f) * cellSize;
            if (i > 0) {
                Point previous = points.get(i - 1);
                paint.setColor(COLOR_POINT);
                canvas.drawLine((previous.x + 0.5f) * cellSize, (previous.y + 0.5f) * cellSize, cx, cy, paint);
            }
            paint.setColor(i == points.size() - 1 ? COLOR_LAST : COLOR_POINT);
            canvas.drawCircle(cx, cy, cellSize / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || cellSize <= 0) {
            return super.onTouchEvent(event);
        }
        int column = (int) (event.getX() / cellSize);
        int row = (int) (event.getY() / cellSize);
        if (column < 0 || row < 0 || column >= areaColumns() || row >= areaRows()) {
            return true;
        }
        tapCell(column, row);
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tapCell(int column, int row) {
        Point tapped = new Point(column, row);
        int index = points.indexOf(tapped);
        redoPoints.clear();
        if (index >= 0) {
            // Rolls back to the tapped point, which stays the last one.
            if (index < points.size() - 1) {
                points.subList(index + 1, points.size()).clear();
                if (callback != null) {
                    callback.popPointTo(index + 1);
                }
            }
            invalidate();
            return;
        }
        List<Point> added = new ArrayList<>();
        Point last = points.isEmpty() ? null : points.get(points.size() - 1);
        if (last != null && (last.x == column || last.y == row)) {
            int dx = Integer.signum(column - last.x);
            int dy = Integer.signum(row - last.y);
            Point step = new Point(last.x + dx, last.y + dy);
            while (!step.equals(tapped) && !points.contains(step)) {
                added.add(step);
                step = new Point(step.x + dx, step.y + dy);
            }
            if (!step.equals(tapped)) {
                // The line crosses a traced cell: only the tapped cell is added.
                added.clear();
            }
        }
        added.add(tapped);
        points.addAll(added);
        if (callback != null) {
            if (added.size() == 1) {
                callback.pushNextPoint(tapped);
            } else {
                callback.pushPointList(added);
            }
        }
        invalidate();
    }

    public interface TracePointListener {
        int getLineHeight();

        int getUnitWidth();

        void popPoint();

        void popPointTo(int index);

        void pushPointList(List<Point> points);

        void pushNextPoint(Point point);

        int getPaddedWidth();
    }
}
