package com.quatezo.livetv.loader;

import app.tv.core.model.CastSessionHolder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads an M3U playlist: each #EXTINF line and the next line that is not a comment make one channel.
public class M3uParser {
    /**
     * Picks key="value" pairs; a value may hold commas.
     */
    public static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    // The attributes run up to the first comma outside quotes; the title follows that comma.
    public static final Pattern ATTRIBUTES = Pattern.compile("[^\",]*(\"[^\"]*\"[^\",]*)*");

    // The same file always gets the same tag, so loading it again replaces its channels.
    public static int fileTag(String path) {
        // Depends on the path string alone, not on the file contents.
        return path.hashCode();
    }

    public static List<CastSessionHolder> parse(String path) throws IOException {
        List<CastSessionHolder> channels = new ArrayList<>();
        int fileTag = fileTag(path);
        CastSessionHolder channel = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // trim also drops a trailing carriage return left by CRLF line ends.
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String info = line.substring("#EXTINF:".length()).trim();
                    Matcher attributes = ATTRIBUTES.matcher(info);
                    // The pattern can match empty text, so lookingAt always succeeds. end() is the
                    // first comma outside quotes, or info.length() when there is none. In -1
                    // group-title="Notícias, Brasil",Canal, Um the title is Canal, Um.
                    attributes.lookingAt();
                    int comma = attributes.end();
                    // A second #EXTINF before any URL drops the pending one.
                    channel = new CastSessionHolder();
                    channel.fileTag = fileTag;
                    // The duration is the text up to the first space or comma: 120,Sem Grupo gives
                    // 120, and 1.5 would give 1. Text that is not a number throws
                    // NumberFormatException.
                    channel.mDuration = (int) Double.parseDouble(info.split("[\\s,]", 2)[0]);
                    channel.mChannelName = comma < info.length() ? info.substring(comma + 1).trim() : "";
                    // Attributes are searched only before the comma, so key="value" text inside a
                    // title is not read as one.
                    Matcher attribute = ATTRIBUTE.matcher(info.substring(0, comma));
                    while (attribute.find()) {
                        if (attribute.group(1).equals("tvg-logo")) channel.mLogoURL = attribute.group(2);
                        if (attribute.group(1).equals("group-title")) channel.mGroupTitle = attribute.group(2);
                    }
                } else if (channel != null && !line.isEmpty() && !line.startsWith("#")) {
                    channel.mStreamURL = line;
                    channels.add(channel);
                    // Cleared so a further URL line is not taken for the same channel.
                    channel = null;
                }
            }
        }
        return channels;
    }
}
