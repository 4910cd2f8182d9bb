/*
 * Serves the PDF servlet at one path on Jetty; main blocks on join until the server stops.
 */
package stubs;

import com.talrarex.servlet.extension.Delegacje.GenerowaniePDFPodlaczeniePodProces;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Stand-in kontenera serwletów hosta: uruchamia GenerowaniePDFPodlaczeniePodProces w Jetty 9.4
 * pod /GenerowaniePDFPodlaczeniePodProces. Port: ustawienie host.port, domyślnie 8080.
 */
public class StartHosta {

	public static void main(String[] args) throws Exception {
		uruchom(Integer.getInteger("host.port", 8080)).join();
	}

	public static Server uruchom(int port) throws Exception {
		Server serwer = new Server(port);
		ServletContextHandler kontekst = new ServletContextHandler();
		kontekst.addServlet(GenerowaniePDFPodlaczeniePodProces.class, "/GenerowaniePDFPodlaczeniePodProces");
		serwer.setHandler(kontekst);
		serwer.start();
		return serwer;
	}
}
