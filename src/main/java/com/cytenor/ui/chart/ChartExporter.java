package com.cytenor.ui.chart;

import com.cytenor.ui.util.Strings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

/**
 * Exports a {@link CytenorChart CytenorChart} snapshot as an image file, or series data as
 * comma-separated values.
 */
public final class ChartExporter {

    private static final String[] messages;

    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        outer:
        while (true) {
            int key = 60;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, decodeChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        messages = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0002';
                        position = -1;
                        break;
                }
                key = 39;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    private ChartExporter() {
    }

    /** Exports a chart snapshot as an image file. */
    public static void exportChart(CytenorChart chart, Path file) throws IOException {
        Objects.requireNonNull(chart, messages[0]);
        Objects.requireNonNull(file, messages[1]);
        if (!Platform.isFxApplicationThread()) {
            // The snapshot can only be taken on the FX thread.
            throw new IllegalStateException(messages[2]);
        }
        writeImage(chart.snapshotImage(), file);
    }

    /** Converts a snapshot to ARGB pixels and writes it through a same-directory temp file. */
    public static void writeImage(WritableImage image, Path file) throws IOException {
        Objects.requireNonNull(image, messages[3]);
        Objects.requireNonNull(file, messages[4]);
        var buffered = new BufferedImage((int) image.getWidth(), (int) image.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        var reader = image.getPixelReader();
        var pixels = new int[buffered.getWidth() * buffered.getHeight()];

        reader.getPixels(0, 0, buffered.getWidth(), buffered.getHeight(),
                PixelFormat.getIntArgbInstance(), pixels, 0, buffered.getWidth());
        buffered.setRGB(0, 0, buffered.getWidth(), buffered.getHeight(),
                pixels, 0, buffered.getWidth());
        Path temp = createTempFileBeside(file);
        try {
            if (!ImageIO.write(buffered, messages[5], temp.toFile()))
                throw new IOException(Strings.getString(messages[6]));
            replaceFile(temp, file);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /** Writes a header row, then one row per point: series name, point index, x and y. */
    public static void writeCsv(List<? extends ChartSeries> series, Path path) throws IOException {
        Objects.requireNonNull(series, messages[7]);
        Objects.requireNonNull(path, messages[4]);
        var temp = createTempFileBeside(path);
        try {
            try (var writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                writer.write(Strings.getString(messages[8]));
                writer.newLine();
                for (var item : series) {
                    for (var i = 0; i < item.size(); i++) {
                        writer.write(quoteCsvField(item.name()));
                        writer.write(',');
                        writer.write(Integer.toString(i));
                        writer.write(',');
                        writer.write(Double.toString(item.x(i)));
                        writer.write(',');
                        writer.write(Double.toString(item.y(i)));
                        writer.newLine();
                    }
                }
            }
            replaceFile(temp, path);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    private static String quoteCsvField(String value) {
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0
                && value.indexOf('\n') < 0) {
            return value;
        }
        return "" + value.replace("", messages[9]) + "";
    }

    private static Path createTempFileBeside(Path target) throws IOException {
        var absoluteTarget = target.toAbsolutePath();
        var parent = absoluteTarget.getParent();
        Files.createDirectories(parent);
        return Files.createTempFile(parent, "" + absoluteTarget.getFileName(), messages[10]);
    }

    private static void replaceFile(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static char[] decodeChars(String encoded) {
        var chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 97);
        }
        return chars;
    }

    // XOR-decodes the chars in place with the key and a mask that cycles every 7 positions.
    private static String decodeString(int key, char[] chars) {
        var offset = 0;
        while (chars.length > offset) {
            var char_index = offset % 7;
            var mask = switch (char_index) {
                case 0 -> 116; case 1 -> 61; case 2 -> 10;
                case 3 -> 118; case 4 -> 21; case 5 -> 107;
                default -> 97;
            };
            chars[offset] = (char) (chars[offset] ^ (key ^ mask)); offset += 1;
        }
        return new String(chars).intern();
    }
}
