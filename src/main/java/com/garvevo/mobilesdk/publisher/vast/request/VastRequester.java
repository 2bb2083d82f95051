/*
 * Downloads a VAST document over HTTP, parses it with the platform DOM parser and maps each Ad
 * element to the model. getVastResponse drives the flow: readInLine walks the creatives,
 * readNonLinearAds builds each NonLinear and its NonLinearConfig, and the static helpers do the
 * tree lookups. Missing elements become null and missing attributes take defaults, while malformed
 * numbers or placements surface as VastRequestException.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearConfig;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fetches a VAST document and reads it into the model. Only the non-linear creatives are read;
 * wrapper ads are kept without content. The non-linear display settings come from a creative
 * extension of type "NonLinearConfig" with the attributes duration (s), placement (TOP, BOTTOM,
 * LEFT or RIGHT), percentOfMargin and secondsUntilDismissible (-1: no close button).
 */
public class VastRequester {

	private static final String NON_LINEAR_CONFIG = "NonLinearConfig";
	private static final int DEFAULT_DURATION = 10;

	/**
	 * Performs a blocking GET on the caller's thread.
	 * @throws VastRequestException if the request fails, the answer is not 2xx or is no VAST document
	 */
	public VastResponse getVastResponse(String url) throws VastRequestException {
		HttpResponse response;
		try {
			// Transport failures are rewrapped so callers see one exception type carrying the URL.
			response = new HttpRequester().performHttpGet(url, null);
		} catch (HttpRequesterException e) {
			throw new VastRequestException("Cannot fetch VAST document at " + url, e);
		}
		HttpEntity entity = response.getEntity();
		try {
			int status = response.getStatusLine().getStatusCode();
			// A 2xx answer without a body counts as a failure too; the accepted range is 200
			// through 299 inclusive.
			if (status < 200 || status > 299 || entity == null) {
				throw new VastRequestException("VAST request failed with HTTP " + status + " at " + url);
			}
			// Parser or I/O errors here fall to the generic catch below and become an
			// invalid-document exception.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entity.getContent())
					.getDocumentElement();
			if (!"VAST".equals(root.getTagName())) {
				throw new VastRequestException("Not a VAST document: " + root.getTagName());
			}
			List<Ad> ads = new ArrayList<Ad>();
			for (Element ad : children(root, "Ad")) {
				Element inLine = child(ad, "InLine");
				// An Ad without an InLine child, such as a wrapper, is kept with null content so
				// the list keeps the document's ad order.
				ads.add(new Ad(inLine == null ? null : readInLine(inLine)));
			}
			return new VastResponse(ads);
		} catch (VastRequestException e) {
			// Rethrown unchanged so the generic handler below does not wrap the status and
			// root-name errors a second time.
			throw e;
		} catch (Exception e) {
			throw new VastRequestException("Invalid VAST document at " + url, e);
		} finally {
			// Reading the rest of the body hands the connection back to the pool.
			EntityUtils.consumeQuietly(entity);
		}
	}

	private InLine readInLine(Element inLine) {
		List<Creative> creatives = new ArrayList<Creative>();
		// A missing Creatives element gives a null parent, which children turns into an empty
		// list, so the InLine then has no creatives.
		for (Element creative : children(child(inLine, "Creatives"), "Creative")) {
			Element nonLinearAds = child(creative, "NonLinearAds");
			if (nonLinearAds != null) {
				creatives.add(readNonLinearAds(nonLinearAds, creative));
			}
		}
		return new InLine(creatives);
	}

	private NonLinearAds readNonLinearAds(Element nonLinearAds, Element creative) {
		List<NonLinear> nonLinears = new ArrayList<NonLinear>();
		for (Element nonLinear : children(nonLinearAds, "NonLinear")) {
			Element resource = child(nonLinear, "StaticResource");
			Element clickThrough = child(nonLinear, "NonLinearClickThrough");
			// Width and height default to 0 when absent; a non-numeric value throws
			// NumberFormatException, which getVastResponse reports as an invalid document.
			nonLinears.add(new NonLinear(intAttribute(nonLinear, "width", 0), intAttribute(nonLinear, "height", 0),
					resource == null ? null : new StaticResource(resource.getAttribute("creativeType"), text(resource)),
					clickThrough == null ? null : text(clickThrough)));
		}
		Element config = null;
		// When several extensions share the type, the last one wins, since each match overwrites
		// config.
		for (Element extension : children(child(creative, "CreativeExtensions"), "CreativeExtension")) {
			if (NON_LINEAR_CONFIG.equals(extension.getAttribute("type"))) {
				config = extension;
			}
		}
		// Placement defaults to BOTTOM; a value such as " left " is trimmed and uppercased to
		// LEFT, while an unknown name makes valueOf throw IllegalArgumentException.
		String placement = config == null || !config.hasAttribute("placement") ? "BOTTOM" : config.getAttribute("placement");
		// Without an extension the config comes out as duration 10, BOTTOM, margin 0 and
		// secondsUntilDismissible 0.
		return new NonLinearAds(new NonLinearConfig(intAttribute(config, "duration", DEFAULT_DURATION),
				NonLinearConfig.Placement.valueOf(placement.trim().toUpperCase(Locale.ROOT)), intAttribute(config, "percentOfMargin", 0),
				intAttribute(config, "secondsUntilDismissible", 0)), nonLinears);
	}

	private static int intAttribute(Element element, String name, int defaultValue) {
		// A null element or a missing attribute yields the default; otherwise surrounding spaces
		// are trimmed before parsing, so " 15 " gives 15.
		return element == null || !element.hasAttribute(name) ? defaultValue
				: Integer.parseInt(element.getAttribute(name).trim());
	}

	private static String text(Element element) {
		return element.getTextContent().trim();
	}

	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * @return the direct child elements of the given name; none for a null parent
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				// Only direct children are scanned, and tag names must match exactly, so a
				// prefixed name such as "vast:Ad" would not match "Ad".
				if (node instanceof Element && name.equals(((Element) node).getTagName())) {
					children.add((Element) node);
				}
			}
		}
		return children;
	}
}
