package com.jalvelia.android.newproducts.common.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the list tags that Html.fromHtml leaves out: each item of a ul gets a bullet, each item
 * of an ol its number, on a line of its own.
 */
public class ListTagHandler implements Html.TagHandler {

	/** One entry per open list: 0 for a ul, else the next number of an ol. */
	private final Deque<Integer> lists = new ArrayDeque<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			if (opening) {
				lists.push(tag.equalsIgnoreCase("ol") ? 1 : 0);
			} else if (!lists.isEmpty()) {
				lists.pop();
			}
			newLine(output);
		} else if (tag.equalsIgnoreCase("li") && opening) {
			newLine(output);
			Integer number = lists.poll();
			if (number != null && number > 0) {
				output.append(number + ". ");
				lists.push(number + 1);
			} else {
				output.append("\u2022 ");
				if (number != null) {
					lists.push(number);
				}
			}
		}
	}

	private static void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}
}
