/* Stand-in for outside code that can't be had: the chart bean; a plain Java2D renderer of the chart XML it is given (graph type, title, data, series colours, legend), written out by ImageIO. */
package oracle.dss.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a Graph document: the root's graphType (bars vertical/horizontal, clustered/stacked, line,
 * area, pie), Title/@text, ImageSize, LegendArea/@visible, PlotArea/@fillColor, Series/@color and
 * the data, either LocalGridData (RowLabels, ColLabels, DataValues/RowData/Cell: one series per
 * row, one group per column) or LocalRelationalData (Row/@rowKey series, @columnKey group, @dataValue).
 */
public class Graph {
    private static final Color[] PALETTE = {
        new Color(0x3366cc), new Color(0xdc3912), new Color(0xff9900), new Color(0x109618),
        new Color(0x990099), new Color(0x0099c6), new Color(0xdd4477), new Color(0x66aa00) };

    private Dimension size;
    private String type = "BAR_VERT_CLUST";
    private String title;
    private boolean legend = true;
    private Color plotFill = Color.WHITE;
    private final Map<Integer, Color> seriesColors = new HashMap<Integer, Color>();
    private final List<String> series = new ArrayList<String>();
    private final List<String> groups = new ArrayList<String>();
    private double[][] values = new double[0][0];

    public void setImageSize(Dimension size) {
        this.size = size;
    }

    /** Takes the chart definition; the second argument (how to apply it) is not used. False if it is not well-formed. */
    public boolean setXML(String xml, int how) {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            root = doc.getDocumentElement();
        } catch (Exception e) {
            return false;
        }
        if (root.hasAttribute("graphType")) {
            type = root.getAttribute("graphType");
        }
        Element e;
        if ((e = first(root, "Title")) != null && !"false".equals(e.getAttribute("visible"))) {
            title = e.getAttribute("text");
        }
        if (size == null && (e = first(root, "ImageSize")) != null) {
            size = new Dimension(number(e.getAttribute("width"), 400), number(e.getAttribute("height"), 300));
        }
        if ((e = first(root, "LegendArea")) != null) {
            legend = !"false".equals(e.getAttribute("visible"));
        }
        if ((e = first(root, "PlotArea")) != null && e.getAttribute("fillColor").startsWith("#")) {
            plotFill = Color.decode(e.getAttribute("fillColor"));
        }
        for (Element s : all(root, "Series")) {
            if (s.getAttribute("color").startsWith("#")) {
                seriesColors.put(number(s.getAttribute("id"), 0), Color.decode(s.getAttribute("color")));
            }
        }
        if ((e = first(root, "LocalGridData")) != null) {
            readGrid(e);
        } else if ((e = first(root, "LocalRelationalData")) != null) {
            readRelational(e);
        }
        return true;
    }

    public void exportToPNG(OutputStream out) throws IOException {
        Dimension d = size == null ? new Dimension(400, 300) : size;
        BufferedImage img = new BufferedImage(Math.max(1, d.width), Math.max(1, d.height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, d.width, d.height);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
            draw(g, d.width, d.height);
        } finally {
            g.dispose();
        }
        ImageIO.write(img, "png", out);
    }

    private void readGrid(Element grid) {
        Element rows = first(grid, "RowLabels");
        Element cols = first(grid, "ColLabels");
        for (Element l : rows == null ? new ArrayList<Element>() : all(rows, "Label")) {
            series.add(l.getTextContent().trim());
        }
        for (Element l : cols == null ? new ArrayList<Element>() : all(cols, "Label")) {
            groups.add(l.getTextContent().trim());
        }
        List<Element> rowData = all(grid, "RowData");
        int ncol = groups.size();
        for (Element r : rowData) {
            ncol = Math.max(ncol, all(r, "Cell").size());
        }
        values = new double[rowData.size()][ncol];
        for (int i = 0; i < rowData.size(); i++) {
            List<Element> cells = all(rowData.get(i), "Cell");
            for (int j = 0; j < cells.size(); j++) {
                values[i][j] = value(cells.get(j).getTextContent());
            }
        }
        while (series.size() < values.length) {
            series.add("Series " + (series.size() + 1));
        }
        while (groups.size() < ncol) {
            groups.add(String.valueOf(groups.size() + 1));
        }
    }

    private void readRelational(Element data) {
        Map<String, Map<String, Double>> bySeries = new LinkedHashMap<String, Map<String, Double>>();
        for (Element r : all(data, "Row")) {
            String g = r.getAttribute("columnKey");
            if (!groups.contains(g)) {
                groups.add(g);
            }
            Map<String, Double> m = bySeries.get(r.getAttribute("rowKey"));
            if (m == null) {
                bySeries.put(r.getAttribute("rowKey"), m = new HashMap<String, Double>());
            }
            m.put(g, value(r.getAttribute("dataValue")));
        }
        series.addAll(bySeries.keySet());
        values = new double[series.size()][groups.size()];
        for (int i = 0; i < series.size(); i++) {
            for (int j = 0; j < groups.size(); j++) {
                Double v = bySeries.get(series.get(i)).get(groups.get(j));
                values[i][j] = v == null ? 0 : v;
            }
        }
    }

    private void draw(Graphics2D g, int w, int h) {
        FontMetrics fm = g.getFontMetrics();
        int top = 6;
        if (title != null && title.length() > 0) {
            g.setColor(Color.BLACK);
            g.drawString(title, (w - fm.stringWidth(title)) / 2, top + fm.getAscent());
            top += fm.getHeight() + 4;
        }
        int right = w - 6;
        if (legend && series.size() > 0) {
            List<String> names = type.contains("PIE") ? groups : series;
            int lw = 0;
            for (String s : names) {
                lw = Math.max(lw, fm.stringWidth(s));
            }
            right -= lw + 20;
            for (int i = 0; i < names.size(); i++) {
                int y = top + i * (fm.getHeight() + 2);
                g.setColor(color(i));
                g.fillRect(right + 6, y + 2, 10, 10);
                g.setColor(Color.BLACK);
                g.drawString(names.get(i), right + 20, y + fm.getAscent());
            }
        }
        int left = 6;
        int bottom = h - 6;
        if (type.contains("PIE")) {
            drawPie(g, left, top, right - left, bottom - top);
            return;
        }
        boolean horizontal = type.contains("HORIZ");
        boolean stacked = type.contains("STACK");
        double min = 0;
        double max = 0;
        for (int j = 0; j < groups.size(); j++) {
            double pos = 0;
            double neg = 0;
            for (double[] row : values) {
                if (stacked) {
                    if (row[j] >= 0) {
                        pos += row[j];
                    } else {
                        neg += row[j];
                    }
                } else {
                    pos = Math.max(pos, row[j]);
                    neg = Math.min(neg, row[j]);
                }
            }
            max = Math.max(max, pos);
            min = Math.min(min, neg);
        }
        if (max == min) {
            max = min + 1;
        }
        String maxLabel = label(max);
        String minLabel = label(min);
        int axis = Math.max(fm.stringWidth(maxLabel), fm.stringWidth(minLabel)) + 4;
        if (horizontal) {
            axis = 0;
            for (String gl : groups) {
                axis = Math.max(axis, fm.stringWidth(gl) + 4);
            }
        }
        left += axis;
        bottom -= fm.getHeight() + 2;
        g.setColor(plotFill);
        g.fillRect(left, top, right - left, bottom - top);
        g.setColor(Color.BLACK);
        g.drawRect(left, top, right - left, bottom - top);
        if (horizontal) {
            g.drawString(minLabel, left, bottom + fm.getAscent() + 2);
            g.drawString(maxLabel, right - fm.stringWidth(maxLabel), bottom + fm.getAscent() + 2);
        } else {
            g.drawString(maxLabel, left - axis, top + fm.getAscent());
            g.drawString(minLabel, left - axis, bottom);
        }
        int n = Math.max(1, groups.size());
        double span = (horizontal ? bottom - top : right - left) / (double)n;
        double scale = (horizontal ? right - left : bottom - top) / (max - min);
        int zero = horizontal ? left + (int)(-min * scale) : bottom - (int)(-min * scale);
        for (int j = 0; j < groups.size(); j++) {
            double start = (horizontal ? top : left) + j * span;
            g.setColor(Color.BLACK);
            String gl = groups.get(j);
            if (horizontal) {
                g.drawString(gl, left - axis, (int)(start + (span + fm.getAscent()) / 2));
            } else {
                g.drawString(gl, (int)(start + (span - fm.stringWidth(gl)) / 2), bottom + fm.getAscent() + 2);
            }
            if (type.contains("LINE") || type.contains("AREA")) {
                continue;
            }
            double pos = 0;
            double neg = 0;
            int k = values.length == 0 ? 1 : values.length;
            double bar = stacked ? span * 0.6 : span * 0.8 / k;
            for (int i = 0; i < values.length; i++) {
                double v = values[i][j];
                double from = stacked ? (v >= 0 ? pos : neg) : 0;
                double to = from + v;
                if (stacked && v >= 0) {
                    pos = to;
                } else if (stacked) {
                    neg = to;
                }
                int a = (int)Math.round(from * scale);
                int b = (int)Math.round(to * scale);
                double off = start + span * (stacked ? 0.2 : 0.1) + (stacked ? 0 : i * bar);
                g.setColor(color(i));
                if (horizontal) {
                    g.fillRect(zero + Math.min(a, b), (int)off, Math.abs(b - a), (int)Math.max(1, bar));
                } else {
                    g.fillRect((int)off, zero - Math.max(a, b), (int)Math.max(1, bar), Math.abs(b - a));
                }
            }
        }
        if (type.contains("LINE") || type.contains("AREA")) {
            g.setStroke(new BasicStroke(2f));
            for (int i = 0; i < values.length; i++) {
                Polygon p = new Polygon();
                for (int j = 0; j < groups.size(); j++) {
                    p.addPoint((int)(left + span * (j + 0.5)), zero - (int)Math.round(values[i][j] * scale));
                }
                g.setColor(color(i));
                if (type.contains("AREA")) {
                    p.addPoint((int)(left + span * (groups.size() - 0.5)), zero);
                    p.addPoint((int)(left + span * 0.5), zero);
                    g.fillPolygon(p);
                } else {
                    g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
                }
            }
        }
    }

    /** One pie of the first series, one slice per group. */
    private void drawPie(Graphics2D g, int x, int y, int w, int h) {
        int d = Math.max(1, Math.min(w, h) - 4);
        double total = 0;
        for (int j = 0; values.length > 0 && j < groups.size(); j++) {
            total += Math.abs(values[0][j]);
        }
        g.setColor(Color.BLACK);
        g.drawOval(x + (w - d) / 2, y + (h - d) / 2, d, d);
        double angle = 90;
        for (int j = 0; total > 0 && j < groups.size(); j++) {
            double sweep = 360 * Math.abs(values[0][j]) / total;
            g.setColor(color(j));
            g.fillArc(x + (w - d) / 2, y + (h - d) / 2, d, d, (int)Math.round(angle), -(int)Math.round(sweep));
            angle -= sweep;
        }
    }

    private Color color(int i) {
        Color c = seriesColors.get(i);
        return c != null ? c : PALETTE[i % PALETTE.length];
    }

    private static String label(double v) {
        return v == Math.rint(v) ? String.valueOf((long)v) : String.format("%.2f", v);
    }

    private static double value(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Element first(Element parent, String name) {
        List<Element> l = all(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The descendants of that local name, in document order. */
    private static List<Element> all(Element parent, String name) {
        List<Element> out = new ArrayList<Element>();
        NodeList nl = parent.getElementsByTagNameNS("*", name);
        for (int i = 0; i < nl.getLength(); i++) {
            out.add((Element)nl.item(i));
        }
        return out;
    }
}
