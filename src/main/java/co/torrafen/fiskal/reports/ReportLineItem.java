/*
 * Represents one fixed-width cell of a text report, with its text, width, alignment, style and an
 * enabled flag. Text longer than the width is cut or replaced when it is set, and formatToWidth
 * pads it with spaces according to the alignment.
 */
package co.torrafen.fiskal.reports;

import com.google.common.base.Strings;

public class ReportLineItem {

    public enum Alignement {
        left, right, center
    }

    public enum Style {
        normal, bold, italic, h1, h2
    }

    /**
     * Off by default; setEnabled returns the item so calls can be chained.
     */
    boolean enabled = false;
    int width;
    Alignement alignment;
    private String text;
    Style style;

    public ReportLineItem(String text, int width, Alignement alignment, Style style) {
        this.width = width;
        this.alignment = alignment;
        this.style = style;

        // width and alignment are assigned first because setText reads both.
        setText(text, true);
    }

    /**
     * Null becomes empty. With truncate, right alignment keeps the tail and the others keep the
     * head; without it, the whole cell becomes # marks. Example with width 4 and 123456: right
     * gives 3456, left gives 1234, and no truncate gives ####.
     */
    protected void setText(String text, boolean truncate) {
        if (text == null) text = "";

        if (text.length() > width) {
            if (truncate) {
                switch (alignment) {
                    case right:
                        this.text = text.substring(text.length() - width, text.length());
                        break;
                    default:
                        this.text = text.substring(0, width);
                        break;
                }

            } else {
                this.text = Strings.repeat("" + '#', width);
            }
        } else {
            this.text = text;
        }
    }

    public ReportLineItem(int width, Alignement alignement, Style style) {
        this("", width, alignement, style);
    }

    public ReportLineItem(String text, Alignement alignement, Style style) {
        // Width is taken from the text, so text must not be null here.
        this(text, text.length(), alignement, style);
    }

    public ReportLineItem setEnabled (boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Changing the width does not recut the stored text; formatToWidth cuts it on output.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public Alignement getAlignment() {
        return alignment;
    }

    public Style getStyle() {
        return style;
    }

    public CharSequence getText() {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }

    public CharSequence getPaddedText() {
        return formatToWidth(getWidth());
    }

    /**
     * Text too long for the given width is cut as in setText with truncate. Center padding puts
     * the odd space on the right: abc in width 8 leaves p as 5, so l is 2 and r is 3.
     */
    public CharSequence formatToWidth(int width) {

        this.text = getText().toString();
        int p;

        if (text.length() > width) {

            switch (this.alignment) {
                case right:
                    return text.subSequence(text.length() - width, text.length());
                case center:
                case left:
                    return text.subSequence(0, width);
                default:
            }

        }

        StringBuilder builder = new StringBuilder(text);
        switch (this.alignment) {
            case right:
                p = width - text.length();
                builder.insert(0, Strings.repeat(" ", p));
                break;
            case center:
                p = width - text.length();
                int l = p / 2;
                int r = p - l;
                builder.insert(0, Strings.repeat(" ", l)).append(Strings.repeat(" ", r));
                break;
            case left:
                p = width - text.length();
                builder.insert(text.length(), Strings.repeat(" ", p));
                break;
        }

        return builder;
    }


}
