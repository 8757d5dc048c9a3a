// A caller of the library: finds streams for one title and prints them with each step of the search.
// Arguments: MEDIA_TYPE TMDB_ID IMDB_ID TITLE [SEASON EPISODE [HASH ...]], "-" for a value left out;
// torrents whose info hash is given as a HASH are refused by the TorrentChecker. Run it with example/run.sh.
import com.sysalin.api.ProgressCallback;
import com.sysalin.api.SysalinApi;
import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.models.Subtitle;

import java.util.Arrays;
import java.util.List;

public class Example {
    /** Runs one search from the command line's arguments. */
    public static void main(String[] args) {
        // Every argument after the sixth is a refused info hash. Math.min keeps the start of
        // subList within bounds: with four arguments, subList(4, 4) gives an empty list, and with
        // eight arguments the hashes at indices 6 and 7 are refused.
        List<String> refused = Arrays.asList(args).subList(Math.min(args.length, 6), args.length);
        SysalinApi api = new SysalinApi();
        // A hash is accepted unless it equals one of the refused strings exactly, case included.
        api.setTorrentChecker(infoHash -> !refused.contains(infoHash));

        // Season and episode are parsed only when they are given; a value such as "two" makes
        // Integer.valueOf throw NumberFormatException and ends the program.
        SearchQuery query = new SearchQuery(arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3),
                arg(args, 4) == null ? null : Integer.valueOf(arg(args, 4)),
                arg(args, 5) == null ? null : Integer.valueOf(arg(args, 5)));
        // Each callback method prints one line prefixed with "== ", which sets the search's steps
        // apart from the stream lines printed afterwards.
        List<Stream> streams = api.getStreams(query, new ProgressCallback() {
            public void onProgress(String message) { System.out.println("== " + message); }
            public void onProviderStart(String name) { System.out.println("== " + name + " started"); }
            public void onProviderComplete(String name, int count) { System.out.println("== " + name + ": " + count + " streams"); }
            public void onProviderError(String name, String error) { System.out.println("== " + name + " failed: " + error); }
        });

        for (Stream stream : streams) {
            System.out.println(stream.getProvider() + " | " + stream.getName() + " | " + stream.getQuality() + " | " + stream.getUrl());
            // Headers and subtitles stay null unless a provider set them, so both are checked
            // before printing.
            if (stream.getHeaders() != null) {
                System.out.println("    headers: " + stream.getHeaders());
            }
            if (stream.getSubtitles() != null) {
                for (Subtitle subtitle : stream.getSubtitles()) {
                    System.out.println("    subtitle: " + subtitle.getLanguage() + " " + subtitle.getUrl());
                }
            }
        }
        api.shutdown();
    }

    /** The argument at this index, or null when it is missing or "-". */
    private static String arg(String[] args, int index) {
        // With the arguments movie - tt1, for example, arg(args, 1) and arg(args, 5) both give
        // null.
        return index < args.length && !"-".equals(args[index]) ? args[index] : null;
    }
}
