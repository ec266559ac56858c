/*
 * Fetches wiki pages through the MediaWiki parse API and decodes the JSON with Gson into a title
 * and HTML. fetchImages downloads many images in parallel and waits for them on a latch with a
 * time limit. Every URL that starts with the wiki's address passes through source(), so one system
 * property can redirect both pages and images to another host. encodeTitle and pageUrl build the
 * wiki's own page URLs from titles.
 */
package com.example.essentialsplus.wiki;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Reads pages and images from the OSRS wiki, or from the address that the system property essentialsplus.wiki names. */
@Singleton
public class WikiApi {

	/**
	 * Both the base for building request URLs and the prefix that source() swaps out.
	 */
	static final String WIKI = "https://oldschool.runescape.wiki";

	/** A parsed page: the wiki's title (after redirects) and the parser's HTML. */
	static final class Page {

		String title;

		@SerializedName("text")
		String html;
	}

	/**
	 * Mirrors the top level of the API's JSON answer, which carries either a parse object or an
	 * error object.
	 */
	private static final class Answer {

		Page parse;

		/**
		 * Only its "info" entry is read, as the exception message.
		 */
		Map<String, String> error;
	}

	private final OkHttpClient http;

	private final Gson gson;

	@Inject
	WikiApi(OkHttpClient http, Gson gson) {
		this.http = http;
		this.gson = gson;
	}

	/** Where a wiki URL is fetched from. */
	private static String source(String url)
	{
		return url.startsWith(WIKI) ? System.getProperty("essentialsplus.wiki", WIKI) + url.substring(WIKI.length()) : url;
	}

	Page fetchPage(String title) throws IOException
	{
		// formatversion=2 makes the parsed text a plain string, and redirects=1 makes the returned
		// title the redirect target's. URLEncoder writes spaces as '+', which a query string reads
		// as a space.
		String url = source(WIKI + "/api.php?action=parse&format=json&formatversion=2&redirects=1&prop=text&page="
			+ URLEncoder.encode(title, StandardCharsets.UTF_8));
		// execute() blocks the calling thread until the answer arrives; try-with-resources closes
		// the response body.
		try (Response response = http.newCall(new Request.Builder().url(url).build()).execute())
		{
			if (!response.isSuccessful())
			{
				throw new IOException("HTTP " + response.code());
			}
			Answer answer = gson.fromJson(response.body().charStream(), Answer.class);
			if (answer.error != null)
			{
				// An API error arrives in a successful HTTP response, so it needs its own check.
				throw new IOException(answer.error.get("info"));
			}
			return answer.parse;
		}
	}

	/** Fetches the images at once, waiting at most timeoutMillis; those that loaded, keyed by URL. */
	Map<String, BufferedImage> fetchImages(List<String> urls, long timeoutMillis) throws InterruptedException
	{
		// Concurrent, because the callbacks write to it from OkHttp's threads.
		Map<String, BufferedImage> images = new ConcurrentHashMap<>();
		// The latch counts each URL once: onFailure counts down, and onResponse counts down in
		// finally even when decoding throws. An empty list makes the wait return at once.
		CountDownLatch done = new CountDownLatch(urls.size());
		List<Call> calls = new ArrayList<>();
		for (String url : urls)
		{
			Call call = http.newCall(new Request.Builder().url(source(url)).build());
			calls.add(call);
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e)
				{
					done.countDown();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					try (response)
					{
						BufferedImage image = response.isSuccessful() ? ImageIO.read(response.body().byteStream()) : null;
						if (image != null)
						{
							images.put(url, image);
						}
					}
					finally
					{
						done.countDown();
					}
				}
			});
		}
		// On timeout the result of await is ignored and only the images loaded so far are
		// returned.
		done.await(timeoutMillis, TimeUnit.MILLISECONDS);
		// Cancels the requests that are still running once the wait is over.
		calls.forEach(Call::cancel);
		// Copies the map, so images that a late callback adds do not appear in the returned map.
		return new HashMap<>(images);
	}

	/** A title as the wiki writes it in URLs: spaces as underscores, percent-encoded where needed. */
	static String encodeTitle(String title)
	{
		// Spaces become underscores before encoding, and then the listed characters are decoded
		// again. "Dragon (item)" is encoded to "Dragon_%28item%29", and "%%%02X" matches "%28" and
		// "%29", giving "Dragon_(item)".
		String encoded = URLEncoder.encode(title.replace(' ', '_'), StandardCharsets.UTF_8);
		for (char c : ":/(),'!@$;~".toCharArray())
		{
			encoded = encoded.replace(String.format("%%%02X", (int) c), String.valueOf(c));
		}
		return encoded;
	}

	static String pageUrl(String title)
	{
		// For example, "Abyssal whip" becomes WIKI + "/w/Abyssal_whip".
		return WIKI + "/w/" + encodeTitle(title);
	}
}
