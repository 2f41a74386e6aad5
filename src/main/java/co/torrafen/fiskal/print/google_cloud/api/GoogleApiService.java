/*
 * Calls Google Cloud Print and the OAuth userinfo endpoint over HTTP, authorised by a shared
 * Credential. Each operation builds its own GoogleApiService, whose request factory adds an "OAuth
 * <token>" Authorization header to each request as that request is built. Cloud Print calls are
 * written as Request subclasses: execute() runs the call, and after a first 401 or 403 it
 * refreshes the token and runs the call once more. GetPrinters and GetJobs are Runnables that post
 * a parsed reply or the caught exception to an optional Handler, tagged with PrinterDevice WHAT_
 * codes. SubmitJob returns its reply directly from getResponse(). getPdf renders text lines and
 * base64 bitmap lines into the PDF string that SubmitJob uploads.
 */
package co.torrafen.fiskal.print.google_cloud.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import co.torrafen.fiskal.print.google_cloud.InfinitePdfWriter;
import co.torrafen.fiskal.printer_devices.GoogleCloudPrinter;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.ReportLineEncoder;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GoogleApiService
{
	/**
	 * Read by the request initializer each time a request is built, and refreshed in place by
	 * Request when the server rejects the token.
	 */
	private Credential credential;
	/**
	 * Public so the nested classes and anonymous Request subclasses can build GET and POST
	 * requests from it.
	 */
	public HttpRequestFactory gcpRequestFactory;
	private static final int FONT_SIZE = 12;

	/**
	 * The initializer runs once per built request rather than once per factory, so the header
	 * holds whatever access token the credential has at that moment.
	 */
	private void createRequestFactory()
	{
		gcpRequestFactory = AndroidHttp.newCompatibleTransport().createRequestFactory(
				new HttpRequestInitializer()
				{
					@Override
					public void initialize(
							HttpRequest mgr)
							throws IOException
					{
						HttpHeaders headers = new HttpHeaders();
						headers.setAuthorization("OAuth "
								+ credential.getAccessToken());
						mgr.setHeaders(headers);
					}
				}
		);
	}

	public GoogleApiService(Credential credential)
	{
		this.credential = credential;
		createRequestFactory();
	}

	/**
	 * Synchronous and not wrapped in Request, so a 401 or 403 is not retried; the
	 * HttpResponseException thrown by execute() reaches the caller. If the JSON has no email
	 * field, the result is null.
	 */
	static public String retreiveEmail(Credential credential) throws IOException
	{
		GoogleApiService googleApiService = new GoogleApiService(credential);

		GenericUrl url = new GenericUrl(
				"https://www.googleapis.com/oauth2/v1/userinfo?alt=json"
		);

		HttpResponse response = googleApiService.gcpRequestFactory.buildGetRequest(url).execute();

		InputStream inputStream = response.getContent();
		InputStreamReader reader = new InputStreamReader(inputStream);

		// Gson matches JSON keys to the @SerializedName values and skips keys that have no
		// matching field.
		EmailResponse emailResponse = new Gson().fromJson(reader, EmailResponse.class);

		inputStream.close();

		return emailResponse.email;
	}

	/**
	 * Runs network I/O inside run(), so on Android it has to run on a background thread; results
	 * come back through the Handler.
	 */
	static public class GetPrinters implements Runnable
	{
		private Credential credential;
		private Handler responseHandler = null;

		public GetPrinters(final Credential credential, Handler responseHandler)
		{
			this.credential = credential;
			this.responseHandler = responseHandler;
		}

		/**
		 * Blocking call that POSTs a form body to the search endpoint, with the one-time token
		 * refresh and retry supplied by Request.execute().
		 */
		public SearchResponse getResponse() throws Exception
		{
			final GoogleApiService googleApiService = new GoogleApiService(credential);
			final GenericUrl url = new GenericUrl("https://www.google.com/cloudprint/search");

			return googleApiService.new Request<SearchResponse>()
			{
				@Override
				public SearchResponse run() throws IOException
				{
					HttpRequest request = googleApiService.gcpRequestFactory.buildPostRequest(url,
							null
					);

					// No parameters are added, so the form-encoded body sent is empty.
					List<BasicNameValuePair> parameters = new LinkedList<>();

					final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");

					// Adapts the Apache form entity to google-http-client's HttpContent, taking
					// the body bytes, the content type and the length from the entity.
					request.setContent(new HttpContent()
					{
						@Override
						public void writeTo(OutputStream outputStream)
								throws IOException
						{
							entity.writeTo(outputStream);
						}

						@Override
						public boolean retrySupported()
						{
							return false;
						}

						@Override
						public String getType()
						{
							return entity.getContentType().getValue();
						}

						@Override
						public long getLength() throws IOException
						{
							return entity.getContentLength();
						}
					});

					HttpResponse response = request.execute();

					InputStream inputStream = response.getContent();
					Log.v("FiskalPhone", "prije GSON");

					InputStreamReader reader = new InputStreamReader(inputStream);
					SearchResponse searchResponse = new Gson().fromJson(reader,
							SearchResponse.class
					);
					Log.v("FiskalPhone", "prije GSON");

					inputStream.close();

					return searchResponse;
				}
			}.execute();
		}

		/**
		 * The Handler is optional; when it is null, both the result and any failure are dropped.
		 * Any exception, including the wrapped status exception from a failed retry, arrives as
		 * WHAT_ERROR with the exception in obj.
		 */
		@Override
		public void run()
		{
			try {
				SearchResponse printerList = getResponse();

				if(responseHandler != null)
				{
					Message msg = responseHandler.obtainMessage();

					msg.what = PrinterDevice.WHAT_SEARCHRESPONSE;
					msg.obj = printerList;
					msg.sendToTarget();
				}
			} catch(final Exception e) {
				if(responseHandler != null)
				{
					Message msg = responseHandler.obtainMessage();

					msg.what = PrinterDevice.WHAT_ERROR;
					msg.obj = e;
					msg.sendToTarget();
				}
			}
		}
	}


	static public class GetJobs implements Runnable
	{
		private Credential credential;
		private Handler responseHandler = null;
		private String printerId;

		public GetJobs(final Credential credential,
		               Handler responseHandler, String printerId)
		{
			this.credential = credential;
			this.responseHandler = responseHandler;
			this.printerId = printerId;
		}

		@Override
		public void run()
		{
			// The service and the URL are built before the try block, so only failures inside
			// execute() are reported to the Handler.
			final GoogleApiService googleApiService = new GoogleApiService(credential);
			final GenericUrl url = new GenericUrl(
					"https://www.google.com/cloudprint/jobs?printerid=" + printerId
			);

			try {
				// The success message is posted from inside run(). An attempt that fails with 401
				// or 403 throws at request.execute() before reaching the post, so only the attempt
				// that succeeds sends WHAT_JOBSRESPONSE.
				JobsResponse jobsResponse = googleApiService.new Request<JobsResponse>()
				{
					@Override
					public JobsResponse run() throws IOException
					{
						// A null content gives a POST with no body; the printer is chosen only by
						// the printerid query parameter.
						HttpRequest request = googleApiService.gcpRequestFactory.buildPostRequest(url,
								null
						);

						HttpResponse response = request.execute();

						InputStream inputStream = response.getContent();

						InputStreamReader reader = new InputStreamReader(inputStream);
						JobsResponse jobsResponse = new Gson().fromJson(reader, JobsResponse.class);

						inputStream.close();

						if(responseHandler != null)
						{
							Message msg = responseHandler.obtainMessage();

							msg.what = PrinterDevice.WHAT_JOBSRESPONSE;
							msg.obj = jobsResponse;
							msg.sendToTarget();
						}
						return jobsResponse;
					}
				}.execute();
			} catch (Exception e){
				if(responseHandler != null)
				{
					Message msg = responseHandler.obtainMessage();

					msg.what = PrinterDevice.WHAT_ERROR;
					msg.obj = e;
					msg.sendToTarget();
				}
				Log.e("FiskalPhone", e.getMessage());
			}
		}
	}

	/**
	 * Not a Runnable: the caller invokes the blocking getResponse() and handles its exceptions
	 * itself.
	 */
	static public class SubmitJob
	{
		private String jobTitle;
		private GoogleCloudPrinter printer;
		private Credential credential;
		private String content;

		/**
		 * Renders the lines to a PDF inside the constructor, so the rendering cost is paid before
		 * getResponse() is ever called.
		 */
		public SubmitJob(final GoogleCloudPrinter printer,
		                 String jobTitle, List<String> strings, Credential credential)
		{
			String pdfFile = getPdf(printer, strings);

			parametri(printer, jobTitle, pdfFile, credential);
		}

		/**
		 * printContent is sent unchanged as the content field, with the content type given as
		 * application/pdf.
		 */
		public SubmitJob(final GoogleCloudPrinter printer, String jobTitle, String printContent, Credential credential)
		{
			parametri(printer, jobTitle, printContent, credential);
		}

		/**
		 * Shared field setup for both constructors.
		 */
		private void parametri(final GoogleCloudPrinter printer, String jobTitle,
		                       String printContent, Credential credential)
		{
			this.jobTitle = jobTitle;
			this.printer = printer;
			this.content = printContent;
			this.credential = credential;
		}

		public SubmitResponse getResponse() throws Exception
		{
			final GoogleApiService googleApiService = new GoogleApiService(credential);
			final GenericUrl url = new GenericUrl("https://www.google.com/cloudprint/submit");

			return googleApiService.new Request<SubmitResponse>()
			{
				@Override
				public SubmitResponse run() throws IOException
				{
					HttpRequest request = googleApiService.gcpRequestFactory.buildPostRequest(url,
							null
					);

					List<BasicNameValuePair> parameters = new ArrayList<>(2);

					// The printer's getAdresa() value is sent as the Cloud Print printer id.
					parameters.add(new BasicNameValuePair("printerid", printer.getAdresa()));
					parameters.add(new BasicNameValuePair("title", jobTitle));
					parameters.add(new BasicNameValuePair("content", content));
					parameters.add(new BasicNameValuePair("contentType", "application/pdf"));
					// A fixed ticket JSON: version 1.0 with an empty print section.
					parameters.add(new BasicNameValuePair("ticket", "{\"version\":\"1.0\", \"print\": {}}"));
					parameters.add(new BasicNameValuePair("tag", "co.example.fiskal"));

					// The form is encoded as UTF-8, so characters outside ASCII in content or
					// title are percent-encoded as their UTF-8 bytes.
					final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");

					request.setContent(new HttpContent()
					{
						@Override
						public void writeTo(OutputStream outputStream)
								throws IOException
						{
							entity.writeTo(outputStream);
						}

						@Override
						public boolean retrySupported()
						{
							return false;
						}

						@Override
						public String getType()
						{
							return entity.getContentType().getValue();
						}

						@Override
						public long getLength() throws IOException
						{
							return entity.getContentLength();
						}
					});

					HttpResponse response = request.execute();

					InputStream inputStream = response.getContent();

					InputStreamReader reader = new InputStreamReader(inputStream);
					SubmitResponse submitResponse = new Gson().fromJson(reader, SubmitResponse.class);

					inputStream.close();

					return submitResponse;
				}
			}.execute();
		}
	}

	/**
	 * An inner class, so each instance is created with service.new Request<T>() and refreshes that
	 * service's credential. The token is read again when run() builds its next request.
	 */
	public abstract class Request<T>
	{
		/**
		 * Entry point for callers; marks the call as the first attempt so that at most one retry
		 * follows.
		 */
		public final T execute() throws Exception
		{
			return this.internalExecute(true);
		}

		// On 401/403 the request is retried once before failing
		private final T internalExecute(boolean first) throws Exception
		{
			T result;

			try {
				result = this.run();
			} catch(HttpResponseException e) {
				// Example: a first attempt that gets 401 refreshes the token and retries; if the
				// retry also gets 401, first is false, so it throws Exception("401 ..."). A 500 on
				// the first attempt throws at once. IOExceptions that are not
				// HttpResponseException are not caught here and propagate unchanged.
				if(!first || e.getStatusCode() != 403 && e.getStatusCode() != 401) {
					throw new Exception(e.getStatusCode() + " " + e.getStatusMessage());
				}

				// The access token is refreshed first; the retry calls run() again, which builds
				// a new request, so the factory reads the refreshed access token.
				credential.refreshToken();
				result = this.internalExecute(false);
			}

			return result;
		}

		/**
		 * Must build a new HttpRequest on every call so that a retry picks up the refreshed token
		 * through the factory initializer.
		 */
		public abstract T run() throws IOException;
	}

	/**
	 * Builds one PDF whose width in characters comes from the printer, with a page size of 595 by
	 * 842 and FONT_SIZE text. Each input line becomes one text or image line, in the given order.
	 */
	public static String getPdf(GoogleCloudPrinter printer, List<String> lines)
	{
		final InfinitePdfWriter pdfWriter = new InfinitePdfWriter(printer.getSirinaZnakova(),
				595, 842,
				FONT_SIZE);

		// Example: "@BTotal (EUR)" is cut to "Total (EUR)" and then escaped to "Total \(EUR\)".
		for(String line : lines)
		{
			// lines starting with "@" carry a two-character prefix that is stripped
			if(line.startsWith("@"))
				line = line.subSequence(2, line.length()).toString();

			// escape characters that are special inside PDF strings
			line = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");

			// Escaping runs before this check, but the base64 alphabet has no backslash or
			// parentheses, so a bitmap payload reaches decode unchanged.
			if(line.startsWith(ReportLineEncoder.BITMAP_PREFIX))
			{
				String base64bitmap = line.substring(
						ReportLineEncoder.BITMAP_PREFIX.length());

				// Flag 0 is Base64.DEFAULT.
				byte[] data = Base64.decode(base64bitmap, 0);
				Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
				pdfWriter.addImageLine(image);
			} else {
				// Text is encoded through the map437 table by PrinterDevice.encodeText, and the
				// bytes are turned back into a String with the platform default charset.
				pdfWriter.addTextLine(new String(PrinterDevice.encodeText(
						PrinterDevice.map437,
						line)));
			}
		}

		// The result is the string that SubmitJob sends as its content parameter.
		return pdfWriter.asString();
	}
}
