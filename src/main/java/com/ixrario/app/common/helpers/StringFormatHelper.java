/*
 * Rewrites HTML-like text into markup suited to Html.fromHtml display, and formats prices in US
 * dollars. removeHtmlTags strips anchor openings, then feeds the text through successive passes.
 * pre blocks become tt with non-breaking spaces and br line breaks, ol lists become tab-indented
 * numbered lines, and ul lists become bullet lines. Each list pass walks the text with indexOf and
 * substring, appending the untouched prefix and the rewritten block to a StringBuilder and
 * continuing on the remainder. fromHtml parses text and trims trailing whitespace.
 */
package com.ixrario.app.common.helpers;

import android.text.Html;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

public class StringFormatHelper {
    public static CharSequence fromHtml(String html) {
        if (html == null) {
            return null;
        }
        // Remove html tag from String value
        CharSequence sequence = Html.fromHtml(html);

        // Trim ending whitespace
        int end = sequence.length();
        while (end-- > 0 && Character.isWhitespace(sequence.charAt(end))) ;
        // The loop above leaves end at the index of the last non-whitespace character, or -1 if
        // there is none, so end + 1 is the trimmed length: for "a " end stops at 0 and the result
        // is "a".
        return sequence.subSequence(0, end + 1);
    }

    public static String removeHtmlTags(String textWithTags) {
        // The non-greedy pattern removes each opening tag from "<a" up to the next ">", leaving
        // closing tags to the next line or to Html.fromHtml.
        textWithTags = textWithTags.replaceAll("\\<a.*?>", "");
        textWithTags = textWithTags.replaceAll("<i>Click here to view diagram.</i></a><br /><br />", "");
        textWithTags = StringFormatHelper.processPreTag(textWithTags);
        textWithTags = StringFormatHelper.processOlTag(textWithTags);

        return processUlTag2(textWithTags);
    }

    /**
     * modify pre tag
     */
    public static String processPreTag(String textWithTags) {
        // Six is the length of "</pre>" and is used to step past the closing tag.
        int NUMBER_OF_CHARACTERS_IN_PRE_TAG = 6;
        int positionStartTag = textWithTags.indexOf("<pre>");
        StringBuilder taggedString = new StringBuilder();
        while (positionStartTag >= 0) {
            // The closing tag is searched from the opening tag onward; each <pre> needs a later
            // </pre>, because with none indexOf gives -1 and the substring calls throw.
            int positionEndTag = textWithTags.indexOf("</pre>", positionStartTag);
            taggedString.append(textWithTags.substring(0, positionStartTag));
            taggedString.append(processStringPre(textWithTags, positionStartTag, positionEndTag));
            textWithTags = textWithTags.substring(positionEndTag + NUMBER_OF_CHARACTERS_IN_PRE_TAG);
            positionStartTag = textWithTags.indexOf("<pre>");
        }
        taggedString.append(textWithTags);

        return taggedString.toString();
    }

    private static String processStringPre(String textWithTags, int positionStartTag, int positionEndTag) {
        // Takes the block with both tags. Spaces become &#160; and newlines become <br/>, so
        // Html.fromHtml keeps the layout; the pre tags become tt.
        final String POSITION_STRING_PRE = textWithTags.substring(positionStartTag, positionEndTag + 6);
        return POSITION_STRING_PRE.replaceAll(" ", "&#160;")
                .replaceAll("\n", "<br/>")
                .replaceAll("<pre>", "<tt>")
                .replaceAll("</pre>", "</tt>");
    }

    /**
     * process Ol Tag
     * include li tag
     */
    public static String processOlTag(String textWithTags) {
        // Five is the length of "</ol>".
        int NUMBER_OF_CHARACTERS_IN_OL_TAG = 5;
        int positionStartTag = textWithTags.indexOf("<ol>");
        StringBuilder taggedString = new StringBuilder();
        while (positionStartTag >= 0) {

            // The first </ol> in the remaining text ends the current block.
            int positionEndTag = textWithTags.indexOf("</ol>");
            taggedString.append(textWithTags.substring(0, positionStartTag));
            taggedString.append(processStringOl(textWithTags, positionStartTag, positionEndTag));
            textWithTags = textWithTags.substring(positionEndTag + NUMBER_OF_CHARACTERS_IN_OL_TAG);
            positionStartTag = textWithTags.indexOf("<ol>");
        }
        taggedString.append(textWithTags);

        return taggedString.toString();
    }

    /**
     * Numbers each li in the block from 1 upward in order of appearance, then drops the ol tags.
     */
    private static String processStringOl(String textWithTags, int positionStartTag, int positionEndTag) {
        final String POSITION_STRING_OL = textWithTags.substring(positionStartTag, positionEndTag + 5);

        StringBuilder taggedString = new StringBuilder();
        String stringOrdered = POSITION_STRING_OL;

        int i = 1;
        int index = stringOrdered.indexOf("<li>");
        while (index >= 0) {
            int positionEndTagLi = stringOrdered.indexOf("</li>");
            taggedString.append(stringOrdered.substring(0, index));
            taggedString.append(processStringLi(stringOrdered, index, positionEndTagLi, i));
            stringOrdered = stringOrdered.substring(positionEndTagLi + 5);
            index = stringOrdered.indexOf("<li>");
            i++;
        }
        taggedString.append(stringOrdered);
        return taggedString.toString().replaceAll("<ol>", "").replaceAll("</ol>", "");
    }

    private static String processStringLi(String stringOrdered, int index, int positionEndTagLi, int i) {
        final String POSITION_STRING = stringOrdered.substring(index, positionEndTagLi + 5);
        // For i = 2 and "<li>Two</li>" the result is a tab, "2. Two" and two br tags once the li
        // tags are removed.
        String stringWithNumbering = "\t" + i + ". " + POSITION_STRING + "<br/><br/>";
        return stringWithNumbering.replaceAll("<li>", "")
                .replaceAll("</li>", "");
    }

    /**
     * Null is formatted as zero. The formatter follows the default locale for symbol placement and
     * separators, and fixes fraction digits to the dollar's two, so 5 becomes "$5.00" in a US
     * locale.
     */
    public static String formatPrice(BigDecimal price) {
        if (price == null) {
            price = BigDecimal.ZERO;
        }
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        Currency usd = Currency.getInstance("USD");
        nf.setCurrency(usd);
        nf.setMaximumFractionDigits(usd.getDefaultFractionDigits());
        nf.setMinimumFractionDigits(usd.getDefaultFractionDigits());
        return nf.format(price);
    }

    /**
     * Handles nested ul lists. The text after each <ul> is first processed recursively, so inner
     * lists are already rewritten and the first remaining </ul> closes this list.
     */
    public static String processUlTag2(String textWithTags) {
        int NUMBER_OF_CHARACTERS_IN_UL_TAG = 5;
        int positionStartTag = textWithTags.indexOf("<ul>");
        StringBuilder taggedString = new StringBuilder();
        while (positionStartTag >= 0) {
            String textWithTagsBeforePositionStartTag = textWithTags.substring(0, positionStartTag + 4);
            String textWithTagsAfterPositionStartTag = processUlTag2(textWithTags.substring(positionStartTag + 4));
            textWithTags = textWithTagsBeforePositionStartTag + textWithTagsAfterPositionStartTag;
            // The end position is measured in the rebuilt text: the closing tag's index in the
            // processed tail, plus the length of the kept prefix, which includes the four
            // characters of <ul>.
            int positionEndTag = textWithTagsAfterPositionStartTag.indexOf("</ul>") + textWithTagsBeforePositionStartTag.length();
            taggedString.append(textWithTags.substring(0, positionStartTag));
            taggedString.append(processStringUl(textWithTags, positionStartTag, positionEndTag));
            textWithTags = textWithTags.substring(positionEndTag + NUMBER_OF_CHARACTERS_IN_UL_TAG);
            positionStartTag = textWithTags.indexOf("<ul>");
        }
        taggedString.append(textWithTags);

        return taggedString.toString();
    }

    /**
     * Puts a line break, tab and bullet before each li, then removes only the first ul and /ul,
     * the pair that bounds this block.
     */
    private static String processStringUl(String textWithTags, int positionStartTag, int positionEndTag) {
        final String POSITION_STRING_UL = textWithTags.substring(positionStartTag, positionEndTag + 5);
        StringBuilder taggedString = new StringBuilder();
        String stringUnorderedList = POSITION_STRING_UL;
        int index = stringUnorderedList.indexOf("<li>");
        while (index >= 0) {
            int positionEndTagLi = stringUnorderedList.indexOf("</li>");
            taggedString.append(stringUnorderedList.substring(0, index));
            taggedString.append(processStringLi(stringUnorderedList, index, positionEndTagLi));
            stringUnorderedList = stringUnorderedList.substring(positionEndTagLi + 5);
            index = stringUnorderedList.indexOf("<li>");
        }
        taggedString.append(stringUnorderedList);
        return taggedString.toString().replaceFirst("<ul>", "").replaceFirst("</ul>", "");
    }

    /**
     * Overload without a counter. For "<li>A</li>" it gives "<br/>", a tab, "• A" and "<br/>";
     * replaceFirst removes only the outer li tags.
     */
    private static String processStringLi(String stringUnorderedList, int index, int positionEndTagLi) {
        final String POSITION_STRING = stringUnorderedList.substring(index, positionEndTagLi + 5);
        String stringWithNumbering = "<br/>\t\u2022 " + POSITION_STRING + "<br/>";
        return stringWithNumbering.replaceFirst("<li>", "")
                .replaceFirst("</li>", "");
    }
}
