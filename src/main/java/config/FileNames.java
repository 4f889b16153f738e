package config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Names of the downloaded packs: a pack is a folder <name>/ with its cover <name>.dat beside it. */
public class FileNames {
    /** Each name once, without a file's extension: "heart/" and "heart.dat" both give "heart". */
    public static List<String> listNames(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isFile() && dot > 0) {
                name = name.substring(0, dot);
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
