/*
 * Runs TestIdx.main with standard output captured, and checks that it prints exactly two lines: a
 * whole number, then that number's last five characters.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestIdxTest {

    @Test
    void printsTheTimeAndItsLastFiveDigits() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            TestIdx.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buffer.toString().split("\\R");
        assertEquals(2, lines.length);
        Long.parseLong(lines[0]);
        // For example, a first line of 1234567890123 requires a second line of 90123.
        assertEquals(lines[0].substring(lines[0].length() - 5), lines[1]);
    }
}
