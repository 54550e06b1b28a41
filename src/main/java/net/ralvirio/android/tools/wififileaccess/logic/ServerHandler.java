/*
 * Jetty handler that answers each request it gets with one camera photo sent as a JPEG and read
 * whole into memory.
 */
package net.ralvirio.android.tools.wififileaccess.logic;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class ServerHandler extends AbstractHandler {

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		try {
			response.setContentType("image/jpeg");
			response.setStatus(HttpServletResponse.SC_OK);

			DataManager.getFiles();
			File cameraDir = new File(DataManager.getFile(), "DCIM/camera");
			// Takes the entry at index 7 of the DCIM/camera listing. A missing folder or fewer
			// than eight entries throws, and the catch below logs it.
			File file = cameraDir.listFiles()[7];
			FileInputStream fis = new FileInputStream(file);
			byte[] data = new byte[fis.available()];
			fis.read(data, 0, fis.available());
			fis.close();
			response.getOutputStream().write(data, 0, data.length);

			// The request is marked handled only after a complete write, so any failure leaves it
			// unhandled for Jetty.
			baseRequest.setHandled(true);
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
	}
}
