package unnamed;

class ChromecastController$4 implements Callback4<gy.a> {

	final ChromecastController chromecastController;

	ChromecastController$4(ChromecastController castcontroller) {

		super();
		this.chromecastController = castcontroller;
	}

	@Override
	public void onResult(gy.a result) {

		// Only logs the result. Appending to a StringBuilder turns a null result into "null".
		Logger.log(((new StringBuilder())).append("").append(result)
			.toString());
	}
}
