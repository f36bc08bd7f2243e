/*
 * Stand-in for a Mantis server: serves MantisConnect (the SOAP operations that the connector calls)
 * and the login page over HTTP on 127.0.0.1, over data loaded from a file such as datos.properties.
 * Apache Axis 1.4's server engine reads and writes the SOAP messages with the client's own beans.
 * Usage: ServidorMantis <puerto> <archivo de datos>
 */
package mantis;

import biz.futureware.mantis.rpc.soap.client.AccountData;
import biz.futureware.mantis.rpc.soap.client.CustomFieldValueForIssueData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.IssueNoteData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;
import biz.futureware.mantis.rpc.soap.client.ProjectData;
import biz.futureware.mantis.rpc.soap.client.UserData;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.server.AxisServer;

public class ServidorMantis {

	static final String NS = "http://futureware.biz/mantisconnect";

	public static void main(String[] args) throws Exception {
		HttpServer servidor = iniciar(Integer.parseInt(args[0]), args[1]);
		System.out.println("Mantis stand-in en http://127.0.0.1:" + servidor.getAddress().getPort());
	}

	/** Arranca el servidor; con puerto 0 toma uno libre (getAddress().getPort() dice cual). */
	public static HttpServer iniciar(int puerto, String archivoDatos) throws IOException {
		Properties datos = new Properties();
		try (InputStream in = new FileInputStream(archivoDatos)) {
			datos.load(in);
		}
		AxisServer motor = new AxisServer(configurar(cargar(datos)));
		String paginaLogin = "/" + datos.getProperty("app") + "/login_page.php";
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		// Any POST on any path is handled as a SOAP call, and any GET other than the login page
		// gets a bare 404. A real Mantis install serves SOAP only at api/soap/mantisconnect.php
		// and serves its other pages as well.
		servidor.createContext("/", ex -> {
			if ("POST".equals(ex.getRequestMethod())) {
				soap(motor, ex);
			} else {
				ex.sendResponseHeaders(paginaLogin.equals(ex.getRequestURI().getPath()) ? 200 : 404, -1);
			}
			ex.close();
		});
		servidor.start();
		return servidor;
	}

	/** Pasa el cuerpo del pedido al motor de Axis y escribe su respuesta, o la falla con 500. */
	private static void soap(AxisServer motor, HttpExchange ex) throws IOException {
		MessageContext contexto = new MessageContext(motor);
		Message respuesta;
		int codigo = 200;
		try {
			contexto.setRequestMessage(new Message(ex.getRequestBody(), false,
					ex.getRequestHeaders().getFirst("Content-Type"), null));
			contexto.setTargetService("MantisConnect");
			motor.invoke(contexto);
			respuesta = contexto.getResponseMessage();
		} catch (AxisFault falla) {
			respuesta = new Message(falla);
			codigo = 500;
		}
		ex.getResponseHeaders().set("Content-Type", respuesta.getContentType(contexto.getSOAPConstants()));
		ex.sendResponseHeaders(codigo, 0);
		try (OutputStream out = ex.getResponseBody()) {
			respuesta.writeTo(out);
		} catch (javax.xml.soap.SOAPException e) {
			throw new IOException(e);
		}
	}

	/** Un servicio RPC/encoded que usa la instancia dada y los beans del cliente SOAP. */
	private static SimpleProvider configurar(MantisConnect mantis) {
		SOAPService servicio = new SOAPService(new RPCProvider() {
			@Override
			protected Object makeNewServiceObject(MessageContext contexto, String clase) {
				return mantis;
			}
		});
		servicio.setOption("className", MantisConnect.class.getName());
		// Only these five operations are exposed; the real MantisConnect API offers many more,
		// such as mc_issue_add or mc_version, which fail here.
		servicio.setOption("allowedMethods",
				"mc_login mc_projects_get_user_accessible mc_issue_get mc_issue_update mc_filter_get_issues");
		ServiceDesc desc = servicio.getServiceDescription();
		desc.setStyle(Style.RPC);
		desc.setUse(Use.ENCODED);
		desc.setDefaultNamespace(NS);
		TypeMapping tm = ((TypeMappingRegistryImpl) servicio.getTypeMappingRegistry())
				.getOrMakeTypeMapping(Use.ENCODED.getEncoding());
		for (Class<?> clase : Arrays.asList(UserData.class, AccountData.class, ProjectData.class, IssueData.class,
				IssueNoteData.class, ObjectRef.class, CustomFieldValueForIssueData.class)) {
			QName tipo = new QName(NS, clase.getSimpleName());
			tm.register(clase, tipo, new BeanSerializerFactory(clase, tipo), new BeanDeserializerFactory(clase, tipo));
		}
		SimpleProvider config = new SimpleProvider();
		config.deployService("MantisConnect", servicio);
		return config;
	}

	/**
	 * Lee usuarios, proyectos, filtros, issues y notas del archivo de datos, en ese orden, y cada
	 * grupo en el orden de sus claves.
	 */
	static MantisConnect cargar(Properties datos) {
		MantisConnect mantis = new MantisConnect();
		String[] campo = datos.getProperty("campoTecnicos").split(";");
		TreeSet<String> ordenadas = new TreeSet<>(datos.stringPropertyNames());
		List<String> claves = new ArrayList<>();
		for (String grupo : Arrays.asList("usuario.", "proyecto.", "filtro.", "issue.", "nota.")) {
			for (String clave : ordenadas) {
				if (clave.startsWith(grupo)) {
					claves.add(clave);
				}
			}
		}
		for (String clave : claves) {
			String nombre = clave.substring(clave.indexOf('.') + 1);
			String[] v = datos.getProperty(clave).split(";", 7);
			if (clave.startsWith("usuario.")) {
				mantis.cuentas.put(nombre, new AccountData(new BigInteger(v[0]), nombre, nombre, null));
				mantis.claves.put(nombre, v[1]);
			} else if (clave.startsWith("proyecto.")) {
				ProjectData proyecto = new ProjectData();
				proyecto.setId(new BigInteger(nombre));
				proyecto.setName(v[0]);
				mantis.proyectos.add(proyecto);
			} else if (clave.startsWith("filtro.")) {
				// Here a filter only selects by status list, with * meaning all, whereas a real
				// Mantis saved filter can combine many criteria.
				mantis.filtros.put(new BigInteger(nombre), "*".equals(v[0]) ? null : numeros(v[0]));
			} else if (clave.startsWith("issue.")) {
				// proyecto;estado;creada;actualizada;tecnicos;resumen;descripcion
				IssueData issue = new IssueData();
				issue.setId(new BigInteger(nombre));
				issue.setProject(new ObjectRef(new BigInteger(v[0]), datos.getProperty("proyecto." + v[0])));
				issue.setStatus(new ObjectRef(new BigInteger(v[1]), null));
				issue.setDate_submitted(fecha(v[2]));
				issue.setLast_updated(fecha(v[3]));
				issue.setCustom_fields(new CustomFieldValueForIssueData[] { new CustomFieldValueForIssueData(
						new ObjectRef(new BigInteger(campo[0]), campo[1]), v[4]) });
				issue.setSummary(v[5]);
				issue.setDescription(v[6]);
				mantis.issues.put(issue.getId(), issue);
			} else if (clave.startsWith("nota.")) {
				// issue;usuario;view state;fecha;texto
				BigInteger id = new BigInteger(nombre);
				MantisConnect.agregarNota(mantis.issues.get(new BigInteger(v[0])), new IssueNoteData(id,
						mantis.cuentas.get(v[1]), datos.getProperty(clave).split(";", 5)[4],
						new ObjectRef(new BigInteger(v[2]), null), fecha(v[3]), fecha(v[3]), null, null, null));
				mantis.proximaNota = mantis.proximaNota.max(id.add(BigInteger.ONE));
			}
		}
		return mantis;
	}

	private static Set<BigInteger> numeros(String valores) {
		Set<BigInteger> ret = new HashSet<>();
		for (String valor : valores.split(",")) {
			ret.add(new BigInteger(valor.trim()));
		}
		return ret;
	}

	private static Calendar fecha(String iso) {
		Calendar ret = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		ret.setTimeInMillis(Instant.parse(iso).toEpochMilli());
		return ret;
	}

}
