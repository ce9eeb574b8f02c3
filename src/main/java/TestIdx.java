/**
 * Scratch entry point that prints the current epoch milliseconds and their last five digits.
 */
public class TestIdx {

    public static void main(String[] args) {
    	String TimeForDesClient = String.valueOf(java.util.Calendar
				.getInstance().getTimeInMillis());
		// last five digits of the current time in milliseconds
		String lastFiveDigits = 
		TimeForDesClient.substring(TimeForDesClient.length() - 5, TimeForDesClient.length());
		System.out.println(TimeForDesClient);
		System.out.println(lastFiveDigits);
    }
}
