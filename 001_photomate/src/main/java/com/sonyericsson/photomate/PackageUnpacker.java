package com.sonyericsson.photomate;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Class that does some unpacking of binary file packages.
 * 
 */
public final class PackageUnpacker implements Runnable {

    /**
     * A header is accepted only if it contains one of these names.
     */
    private static final String[] PACKAGE_NAMES = {"PhotoMate binary package",
            "Vitamin binary package"};

    // 2 while unpacking, 3 when done
    private static int state = 1;

    private byte[] archiveBytes;

    private String outputDir;

    private int stage = 0; // 0 = idle

    /**
     * Unpacks a binary package and saves its files in a directory named after the given
     * file path.
     * 
     * @param packageBytes the binary package.
     * @param defaultFilePath the file the package name is taken from.
     * @param archivePrefix prefix of the output directory.
     * @param runOnOwnThread not used.
     */
    public static void unpackArchive(final byte[] packageBytes, final String defaultFilePath,
            final String archivePrefix, final boolean runOnOwnThread) {

        // state is static and shared by all instances, and while it is 2 further calls are
        // ignored. run() executes on the calling thread, so unpacking finishes before this
        // returns.
        if (state != 2) {
            state = 2;
            PackageUnpacker unpacker = new PackageUnpacker(packageBytes, defaultFilePath,
                    archivePrefix, 4);

            unpacker.run();
        } else {
            System.out.println("Unpacker occupied. Ignoring call.");
        }
    }

    /**
     * Constructor, prepares unpacking of a binary package held in memory.
     * 
     * @param packageBytes the binary package to extract.
     * @param defaultFilePath the file the package name is taken from.
     * @param archivePrefix prefix of the output directory.
     * @param createAs not used.
     */
    private PackageUnpacker(final byte[] packageBytes, final String defaultFilePath,
            final String archivePrefix, final int createAs) {

        // The constructor always selects stage 4, unpacking from the bytes held in memory.
        stage = 4;
        if (stage == 4) {
            archiveBytes = packageBytes;

            // The directory is named after the last path segment, cut at its first dot: prefix
            // "out/" and "/a/skin.v2.bin" give "out/skin".
            String writeName = defaultFilePath.substring(defaultFilePath.lastIndexOf('/') + 1,
                    defaultFilePath.length());
            if (writeName.indexOf(".") != -1) {
                writeName = writeName.substring(0, writeName.indexOf("."));
            }

            outputDir = archivePrefix + writeName;
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        String header;

        String[] fileInfo;
        String[] fileNames;
        int[] fileSizes;
        int headerLength;
        byte[] source;

        // 1: unpack from a file, 4: unpack from the bytes in memory
        if (stage == 1) {
            header = PackageUnpacker.readHeaderFromFile(null);

            if (header.length() != 0) {
                fileInfo = PackageUnpacker.parseFileInfo(header);
                fileNames = PackageUnpacker.parseNames(fileInfo);
                fileSizes = PackageUnpacker.parseFileSizes(fileInfo);
                headerLength = header.length();
                String sourcePath = null;

                if (!PhotoMate.getInstance().runningOnRms) {
                    Log.log("unpackAllFS: " + sourcePath);
                    unpackFromFile(sourcePath, headerLength, fileSizes, fileNames);
                }
            }

        } else if (stage == 4) {

            try {
                source = archiveBytes;

                if (source != null) {
                    header = PackageUnpacker.extractHeader(source);

                    // An empty header, from a missing package name or marker, skips unpacking.
                    if (header.length() != 0) {
                        fileInfo = PackageUnpacker.parseFileInfo(header);
                        fileNames = PackageUnpacker.parseNames(fileInfo);
                        fileSizes = PackageUnpacker.parseFileSizes(fileInfo);
                        // Header length in characters is used as the byte offset of the first
                        // file. This holds only while each header character decodes from one byte.
                        // File contents follow the header back to back, in header order.
                        headerLength = header.length();

                        if (PhotoMate.getInstance().runningOnRms) {
                            Log.log("unpackAllRMS sourceBinary: ");
                            writeFilesToRms(source, headerLength, fileSizes, fileNames);
                        } else {
                            Log.log("unpackAllFS sourceBinary: ");
                            writeFilesToDisc(source, headerLength, fileSizes, fileNames);
                        }

                        System.gc();
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        System.out.println("Unpacker done");
        // Reached after any caught failure as well, so the unpacker is released for the next call.
        stage = 0;
        state = 3;
    }

    /**
     * Reads the binary metadata header from a file.
     * 
     * @param path the file to read.
     * 
     * @return complete header String without any binary data.
     */
    private static String readHeaderFromFile(final String path) {
        String header = "";
        String current;
        final int BLOCK_SIZE = 1024;
        byte[] b = new byte[BLOCK_SIZE];

        try {
            FileConnection fc = (FileConnection) Connector.open(path);
            InputStream is = fc.openInputStream();
            // Closing the connection leaves the stream usable, since the connection stays open
            // until the stream is closed.
            fc.close();

            int n = 0;
            n = is.read(b); // Read batch
            current = new String(b);
            boolean valid = false;
            // Only the first block is checked for a package name.
            for (int i = 0; i < PACKAGE_NAMES.length; i++) {
                if (current.indexOf(PACKAGE_NAMES[i]) != -1) {
                    valid = true;
                    break;
                }
            }
            if (valid) {
                header = header + current;
                while (true) {
                    // The header is kept up to and including the marker. Blocks are appended until
                    // the marker appears or the stream ends.
                    if (header.indexOf("<-Binary data follows-> | ") != -1) {
                        header = header.substring(0,
                                header.indexOf("<-Binary data follows-> | ")
                                        + "<-Binary data follows-> | ".length());
                        break;
                    } else if (n != -1) {
                        n = is.read(b); // Read next batch

                    } else {
                        break;
                    }

                    current = new String(b);
                    header = header + current;
                }
            }
            is.close();

        } catch (Exception f) {
            f.printStackTrace();
        }
        return header;
    }

    /**
     * Cuts the binary metadata header from the complete file to be unpacked. Binary data
     * like images and sounds are disregarded here.
     * 
     * @param source the binary data source.
     * 
     * @return the extracted header as String.
     */
    private static String extractHeader(final byte[] source) {
        String header = "";
        String temp = new String(source);
        boolean valid = false;
        for (int j = 0; j < PACKAGE_NAMES.length; j++) {
            if (temp.indexOf(PACKAGE_NAMES[j]) != -1) {
                valid = true;
                break;
            }
        }
        if ((valid) && (temp.indexOf("<-Binary data follows-> | ") != -1)) {
            // The whole package is decoded to find the marker, and the header ends just after it.
            header = temp.substring(0, temp.indexOf("<-Binary data follows-> | ")
                    + "<-Binary data follows-> | ".length());
        }
        return header;
    }

    /**
     * Method for extracting the file information parts from the header section.
     * 
     * @param header target String for parsing.
     * 
     * @return String array containing each file's header info.
     */
    private static String[] parseFileInfo(final String header) {
        String fileSection = header.substring(header.indexOf("<-File information follows-> | "),
                header.length());
        // Entries start with "Filename: ", and the text before the first one is dropped.
        String[] fileInfo = StringUtils.splitOn(fileSection, "Filename: ");

        String[] names = new String[fileInfo.length - 1];

        for (int i = 1; i < fileInfo.length; i++) {
            names[i - 1] = fileInfo[i];
        }

        return names;
    }

    /**
     * Parses file names.
     * 
     * @param files file information array as a String array.
     * 
     * @return an array of file name Strings.
     */
    private static String[] parseNames(final String[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            String[] s = StringUtils.splitOn(files[i], ",");
            // The name is everything before the first comma of an entry.
            names[i] = s[0].trim();
        }
        return names;
    }

    /**
     * Fetches the file sizes from the file information parts.
     * 
     * @param files file information array as a String array.
     * 
     * @return array of sizes by integers.
     */
    private static int[] parseFileSizes(final String[] files) {
        int[] fileSizes = new int[files.length];

        for (int i = 0; i < files.length; i++) {
            String[] info = StringUtils.splitOn(files[i], ",");
            String s = info[1].trim();
            // An entry like "a.png, Size: 2048 | ..." gives 2048. A non-numeric size throws
            // NumberFormatException, which run catches.
            s = s.substring(s.indexOf("Size: ") + "Size: ".length());

            String size = s.substring(0, s.indexOf(" |"));

            fileSizes[i] = Integer.parseInt(size.trim());
        }

        return fileSizes;
    }

    /**
     * Unpack files from the file system to individual files in a directory on the file
     * system.
     * 
     * @param source path of the package file
     * @param headerLength length of the header to skip
     * @param fileSizes size of each file
     * @param fileNames name of each file
     */
    private void unpackFromFile(final String source, final int headerLength,
            final int[] fileSizes, final String[] fileNames) {

        try {
            FileConnection fc = (FileConnection) Connector.open(outputDir);

            // An existing file with the directory's name is replaced by a directory.
            if (!fc.exists()) {
                fc.mkdir();
            } else if (!fc.isDirectory()) {
                fc.delete();
                fc.mkdir();
            }

            fc.close();
            fc = (FileConnection) Connector.open(source);

            InputStream is = fc.openInputStream();
            fc.close();
            is.skip(headerLength);

            for (int i = 0; i < fileNames.length; i++) {
                String fileName = outputDir + "/" + fileNames[i];
                byte[] file = new byte[fileSizes[i]];

                // Read before the path check so a skipped entry still consumes its bytes and later
                // files stay aligned.
                is.read(file);
                if (!isWithinOutputDir(fileNames[i])) {
                    continue;
                }
                fc = (FileConnection) Connector.open(fileName);
                if (fc.exists()) {
                    fc.delete();
                }
                fc.create();
                OutputStream os = fc.openOutputStream();
                fc.close();
                os.write(file);
                os.close();
            }
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Writes files to disc.
     * 
     * @param source the package bytes
     * @param headerLength length of the header to skip
     * @param fileSizes size of each file
     * @param fileNames name of each file
     */
    private void writeFilesToDisc(final byte[] source, final int headerLength,
            final int[] fileSizes, final String[] fileNames) {

        try {
            FileConnection fc = (FileConnection) (Connector.open(outputDir));
            if (!fc.exists()) {
                fc.mkdir();
            } else if (!fc.isDirectory()) {
                fc.delete();
                fc.mkdir();
            }

            fc.close();

            int srcIndex = headerLength;
            System.out.print("Writing files to disc");
            for (int i = 0; i < fileNames.length; i++) {
                System.out.print(".");
                String fileName = outputDir + "/" + fileNames[i];
                byte[] file = new byte[fileSizes[i]];

                // Copied before the path check so srcIndex moves past a skipped entry and later
                // files keep their offsets.
                for (int j = 0; j < fileSizes[i]; j++) {
                    file[j] = source[srcIndex];
                    srcIndex++;
                }

                if (!isWithinOutputDir(fileNames[i])) {
                    continue;
                }

                fc = (FileConnection) Connector.open(fileName);

                // The existing file is deleted and re-created so no old content is left past the
                // new data.
                if (fc.exists()) {
                    fc.delete();
                }
                fc.create();
                OutputStream os = fc.openOutputStream();

                // The output stream keeps the connection open until the stream itself is closed.
                fc.close();
                try {
                    os.write(file);
                } finally {
                    os.close();
                }
                System.out.print(":");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();

    }

    private void writeFilesToRms(final byte[] source, final int headerLength,
            final int[] fileSizes, final String[] fileNames) {

        int srcIndex = headerLength;
        System.out.print("Writing files to RMS");
        for (int i = 0; i < fileNames.length; i++) {
            String fileName = outputDir + "/" + fileNames[i];

            byte[] file = new byte[fileSizes[i]];
            for (int j = 0; j < fileSizes[i]; j++) {
                file[j] = source[srcIndex];
                srcIndex++;
            }
            if (!isWithinOutputDir(fileNames[i])) {
                continue;
            }
            // Stored through ModuleDownloader under the same path a disc write would use.
            ModuleDownloader.getInstance().writeFile(fileName, file);
        }
    }

    /**
     * Checks that a file name from the package header does not leave the output
     * directory.
     * 
     * @param name file name relative to the output directory.
     * 
     * @return true if no path segment refers to a parent directory.
     */
    private static boolean isWithinOutputDir(final String name) {
        // Backslashes count as separators. A segment equal to "..", or containing "%2e" in any
        // case, rejects the name: "img/a.png" passes, while "x/%2E%2E/y" and "..\a" do not.
        String[] parts = StringUtils.splitOn(name.replace('\\', '/'), "/");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.equals("..") || part.toLowerCase().indexOf("%2e") != -1) {
                return false;
            }
        }
        return true;
    }
}
