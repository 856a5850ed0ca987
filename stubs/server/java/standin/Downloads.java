// Stand-in for the app's backend: the files its data links to: PDFs made with OpenPDF from the
// "documents" of data.json (terms, privacy policy, attachments; one with a "password" is
// encrypted with it), plain-colour PNG pictures, and the files uploaded to it (profile photos).
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

final class Downloads implements Router.Area {
	/** Where the links in the answers point (any of the app's host names would do). */
	static final String URL = "https://www.staffapp.example:" + StandInServer.PORT;

	private final Store store;
	private final Map<String, byte[]> made = new HashMap<>();

	Downloads(Store store) {
		this.store = store;
	}

	@Override
	public void register(Router r) {
		r.on("GET", "/files", this::pdf);
		r.on("GET", "/img", this::image);
		r.on("GET", "/uploads", req -> {
			byte[] file = store.uploads.get(req.seg(0));
			return file == null ? Reply.error(404, "no such file") : new Reply(200, "image/jpeg", file);
		});
	}

	/** /{name}: the document of that name, title and paragraphs, as a PDF. */
	private Reply pdf(Req req) throws Exception {
		JsonObject doc = store.first("documents", "name", req.seg(0));
		if (doc == null) {
			return Reply.error(404, "no such file");
		}
		if (!made.containsKey(req.seg(0))) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Document pdf = new Document();
			PdfWriter writer = PdfWriter.getInstance(pdf, bytes);
			String password = Store.str(doc, "password");
			if (password != null) {
				// A protected document (a payslip): opening it needs this password.
				writer.setEncryption(password.getBytes(), (password + "-owner").getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
			}
			pdf.open();
			pdf.add(new Paragraph(Store.str(doc, "title"), FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
			for (JsonElement text : doc.getAsJsonArray("text")) {
				pdf.add(new Paragraph(text.getAsString()));
			}
			pdf.close();
			made.put(req.seg(0), bytes.toByteArray());
		}
		return new Reply(200, "application/pdf", made.get(req.seg(0)));
	}

	/** /{name}.png: a picture of one colour, the same for the same name. */
	private Reply image(Req req) throws Exception {
		String name = req.seg(0);
		if (!name.endsWith(".png")) {
			return Reply.error(404, "no such picture");
		}
		if (!made.containsKey(name)) {
			BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.45f, 0.8f);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bytes);
			made.put(name, bytes.toByteArray());
		}
		return new Reply(200, "image/png", made.get(name));
	}
}
