/*
 * Stand-in for the jp.myem.lib framework's CSVReader (outside code): reads a UTF-8 CSV table from
 * res/raw. The first row is the column header and is skipped; blank lines are skipped; fields are
 * split on commas and trimmed.
 */
package jp.myem.lib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CSVReader {

	private CSVReader() {}

	public static List<String[]> read(Context ctx, int rawId) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		InputStream in;
		try {
			in = ctx.getResources().openRawResource(rawId);
		} catch (RuntimeException e) {
			throw new IOException("no raw resource " + rawId, e);
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line = r.readLine(); // header
			while ((line = r.readLine()) != null) {
				if (line.trim().isEmpty()) continue;
				String[] fields = line.split(",", -1);
				for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
				rows.add(fields);
			}
		}
		return rows;
	}
}
