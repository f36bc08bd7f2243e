/*
 * Adapts a Mantis SOAP client to the ConectorMantisService interface. Construction reads a
 * properties file, checks that the Mantis login page answers a HEAD request with status 200,
 * builds database connection data from the same properties and creates the MantisClientSoapImpl
 * that the public methods delegate to. Public methods reject null or empty arguments with
 * connector exceptions before delegating. Methods that return issues convert each IssueData into
 * an OrdenDeTrabajo, including its technicians, which are read from a configurable custom field,
 * and its notes. The properties stay loaded for later lookups such as the id of the technicians
 * field.
 */
package ungs.org.service.mantis.access;

import biz.futureware.mantis.rpc.soap.client.CustomFieldValueForIssueData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.IssueNoteData;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import ungs.org.service.mantis.dto.Comentario;
import ungs.org.service.mantis.dto.ConexionBD;
import ungs.org.service.mantis.dto.EstadoEnum;
import ungs.org.service.mantis.dto.OrdenDeTrabajo;
import ungs.org.service.mantis.dto.Proyecto;
import ungs.org.service.mantis.dto.StatusEnum;
import ungs.org.service.mantis.dto.Url;
import ungs.org.service.mantis.dto.Usuario;
import ungs.org.service.mantis.exceptions.ConectorCambioEstadoException;
import ungs.org.service.mantis.exceptions.ConectorDatosIncorrectosException;
import ungs.org.service.mantis.exceptions.ConectorErrorMantisException;
import ungs.org.service.mantis.exceptions.ConectorLoginException;
import ungs.org.service.mantis.exceptions.ConectorPropertiesException;
import ungs.org.service.mantis.impl.MantisClientSoapImpl;
import ungs.org.service.mantis.interfaz.ConectorMantisService;
import ungs.org.service.mantis.utils.Constantes;

public class ConectorMantisServiceImpl implements ConectorMantisService {

	/**
	 * Created only at the end of a successful constructor; every public method relies on it.
	 */
	private MantisClientSoapImpl cliente;
	private Properties properties = new Properties();
	
	public ConectorMantisServiceImpl(String rutaProperties) throws ConectorPropertiesException, ConectorDatosIncorrectosException {
		
		HttpURLConnection connection = null;
		
		try {
			// try-with-resources closes the file even if loading fails.
			try (FileInputStream archivo = new FileInputStream(rutaProperties)) {
				properties.load(archivo);
			}
			Url url = new Url(properties.getProperty(Constantes.mantis_IP),
					properties.getProperty(Constantes.mantis_Puerto), properties.getProperty(Constantes.mantis_NombreApp));
			// Probing login_page.php checks that the configured host, port and app name reach a
			// page that answers before the SOAP client is built.
			URL u = new URL(url.getUrl() + "/login_page.php");
			connection = (HttpURLConnection) u.openConnection();
			// HEAD asks for the status only, so no page body is downloaded.
			connection.setRequestMethod("HEAD");
			int code = connection.getResponseCode();
			// Any status but 200, such as 404, rejects the configuration.
			if (code != 200) {
				throw new ConectorDatosIncorrectosException("La url: " + url.getUrl() + " ingresada es incorrecta");
			}
			ConexionBD datosConexion = crearDatosConexionBD();			
			cliente = new MantisClientSoapImpl(url,datosConexion,properties);
		} catch (MalformedURLException e) {
			throw new ConectorDatosIncorrectosException("No se pudo verificar url " + e.getCause());
		} catch (IOException e) {
			throw new ConectorPropertiesException("Error al leer el archivo de properties");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		

}



	/**
	 * Reuses the Url DTO to carry the database ip, port and schema taken from the base_ keys, then
	 * adds the user and password.
	 */
	private ConexionBD crearDatosConexionBD() {
		Url urlBD = new Url(properties.getProperty(Constantes.base_IP),
				properties.getProperty(Constantes.base_Puerto), properties.getProperty(Constantes.base_Schema));
		ConexionBD datosConexion = new ConexionBD(urlBD, properties.getProperty(Constantes.base_Usuario),
				properties.getProperty(Constantes.base_Contrasenia));
		return datosConexion;		
	}

	@Override
	public Boolean login(String usuario, String contrasenia) throws ConectorLoginException {

		// A failed login raises ConectorLoginException instead of returning false, so callers only
		// ever see true.
		if(!cliente.login(usuario, contrasenia)) {
			throw new ConectorLoginException("Los datos ingresados son incorrectos");
		}else {
			return true;
		}
		
	}

	@Override
	public Boolean pasarAsignada(Integer id, List<String> tecnicos) throws ConectorCambioEstadoException {
		
		// An empty technician list is rejected before anything reaches Mantis.
		if(id == null || tecnicos.isEmpty()) {
			throw new ConectorCambioEstadoException("datos invalidos al pasarAsignada");
		}
		
		return cliente.pasarAsignada(id, tecnicos);
	}

	@Override
	public Boolean cambiarTecnicos(Integer id, List<String> tecnicos) throws ConectorDatosIncorrectosException, ConectorErrorMantisException {		
		if(id == null || tecnicos.isEmpty()) {
			throw new ConectorDatosIncorrectosException("datos invalidos al cambia Tecnicos");
		}
		return cliente.cambiarTecnicos(id, tecnicos);
	}

	@Override
	public Boolean pasarResuelta(Integer id) throws ConectorCambioEstadoException  {
		if(id == null) {
			throw new ConectorCambioEstadoException("id invalido");
		}		
		return cliente.pasarResuelta(id);
	}

	@Override
	public Boolean pasarCerrada(Integer id) throws ConectorCambioEstadoException, ConectorDatosIncorrectosException {
		// Unlike pasarResuelta and pasarSuspendida, a null id here raises
		// ConectorDatosIncorrectosException.
		if(id == null) {
			throw new ConectorDatosIncorrectosException("id invalido");
		}		
		return cliente.pasarCerrada(id);
	}

	@Override
	public Boolean pasarSuspendida(Integer id) throws ConectorCambioEstadoException {
		if(id == null) {
			throw new ConectorCambioEstadoException("id invalido al pasarSuspendida");
		}
		return cliente.pasarSuspendida(id);
	}

	@Override
	public Boolean agregarComentario(Integer id, String comentario) throws ConectorDatosIncorrectosException, ConectorErrorMantisException {		
		if(id == null || comentario == null) {
			throw new ConectorDatosIncorrectosException("datos invalidos al agregarComentario");
		}
		return cliente.agregarComentario(id, comentario);
	}

	private List<OrdenDeTrabajo> buildOTList(List<IssueData> issues) {
		List<OrdenDeTrabajo> ordenesRet = new ArrayList<OrdenDeTrabajo>();
		for (IssueData issue : issues) {
			ordenesRet.add(buildOT(issue));
		}

		return ordenesRet;
	}

	/**
	 * Maps one issue field by field. The state comes from StatusEnum.getValue applied to the
	 * status id as text, and the helpers below convert the technicians and the notes.
	 */
	private OrdenDeTrabajo buildOT(IssueData issue) {
		List<String> tecnicos = obtenerTecnicos(issue.getCustom_fields());	
		List<Comentario> comentarios = obtenerComentarios(issue.getNotes());
		Proyecto proyecto = new Proyecto(issue.getProject().getId().intValue(), issue.getProject().getName());
		OrdenDeTrabajo ret = new OrdenDeTrabajo();
		ret.setDescripcion(issue.getDescription());
		ret.setEstado(StatusEnum.getValue(issue.getStatus().getId().toString()));
		ret.setFecha_creacion(issue.getDate_submitted());
		ret.setFecha_actualizacion(issue.getLast_updated());
		ret.setId(issue.getId().intValue());
		ret.setProjecto(proyecto);
		ret.setTecnicosAsignados(tecnicos);
		ret.setTitulo(issue.getSummary());
		ret.setComentarios(comentarios);
		return ret;
	}

	/**
	 * A null notes array yields an empty list. Each note's reporter name becomes a Usuario, and
	 * its view state id is mapped through EstadoEnum.getByValue.
	 */
	private List<Comentario> obtenerComentarios(IssueNoteData[] notes) {
		List<Comentario> ret = new ArrayList<Comentario>();
		if(notes != null) {
			for (IssueNoteData issueNoteData : notes) {			
				Usuario user = new Usuario();
				user.setUsuario(issueNoteData.getReporter().getName());
				Comentario comentario = new Comentario();
				comentario.setId(issueNoteData.getId().intValue());
				comentario.setFechaActualizacion(issueNoteData.getLast_modified());
				comentario.setFechaCreacion(issueNoteData.getDate_submitted());
				comentario.setTexto(issueNoteData.getText());
				comentario.setUsuario(user);
				comentario.setEstado(EstadoEnum.getByValue(issueNoteData.getView_state().getId().toString()));
				ret.add(comentario);		
			}			
		}		
		return ret;
	}

	/**
	 * Takes the value of the first custom field whose id, as text, equals the
	 * customField_TecnicosId property, and splits it on the literal '|' character.
	 */
	private List<String> obtenerTecnicos(CustomFieldValueForIssueData[] custom_fields) {
		List<String> ret = new ArrayList<String>();
		String idCustomFieldTecnicos = properties.getProperty(Constantes.customField_TecnicosId);
		String valuesField = null;
		for (CustomFieldValueForIssueData field : custom_fields) {
			if(field.getField().getId().toString().equals(idCustomFieldTecnicos)) {
				valuesField = field.getValue();
				break;
			}
		}
		if(valuesField != null && !valuesField.isEmpty()) {
			// Pattern.quote is needed because split takes a regex, and a bare '|' is an
			// alternation that matches the empty string, which would split between every
			// character.
			String separador = Pattern.quote("|");
			// For example, 'ana|luis' gives [ana, luis] and 'ana||luis' gives [ana, , luis]; split
			// drops trailing empty strings, so 'ana|' gives [ana]. A missing field or an empty
			// value leaves the list empty.
			String[] strSp = valuesField.split(separador);
			for (String string : strSp) {
				ret.add(string);
			}
		}
		
		return ret;
	}

	@Override
	public OrdenDeTrabajo obtenerIssue(Integer id) throws ConectorDatosIncorrectosException, ConectorErrorMantisException  {
		if(id == null) {
			throw new ConectorDatosIncorrectosException("id invalido");
		}		
		// Only the id is checked here; buildOT maps whatever issue the client returns.
		return buildOT(cliente.obtenerIssue(id));
	}

	@Override
	public List<OrdenDeTrabajo> obtenerIssues() throws ConectorErrorMantisException  {		
		// The list methods without parameters have nothing to validate and only convert what the
		// client returns.
		return buildOTList(cliente.obtenerIssues());
	}

	@Override
	public List<OrdenDeTrabajo> obtenerUltimasIssues() throws ConectorErrorMantisException  {		
		return buildOTList(cliente.obtenerUltimasIssues());
	}

	@Override
	public List<OrdenDeTrabajo> obtenerIssues(Integer idProyecto) throws ConectorErrorMantisException, ConectorDatosIncorrectosException  {
		if(idProyecto == null ) {			
			throw new ConectorDatosIncorrectosException("datos invalidos al obtenerIssues");
		}		
		return buildOTList(cliente.obtenerIssues(idProyecto));
	}

	@Override
	public List<OrdenDeTrabajo> obtenerUltimasIssues(Integer idProyecto) throws ConectorErrorMantisException, ConectorDatosIncorrectosException  {
		if(idProyecto == null ) {
			throw new ConectorDatosIncorrectosException("datos invalidos al obtenerUltimasIssues");
		}
		return buildOTList(cliente.obtenerUltimasIssues(idProyecto));
	}

	@Override
	public List<OrdenDeTrabajo> obtenerIssuesNuevas() throws ConectorErrorMantisException  {		
		return buildOTList(cliente.obtenerIssuesNuevas());
	}

	@Override
	public List<OrdenDeTrabajo> obtenerIssuesCerradas() throws ConectorErrorMantisException  {		
		return buildOTList(cliente.obtenerIssuesCerradas());
	}

	@Override
	public List<OrdenDeTrabajo> obtenerIssuesAsignadas() throws ConectorErrorMantisException  {		
		return buildOTList(cliente.obtenerIssuesAsignadas());
	}

	@Override
	public List<OrdenDeTrabajo> obtenerIssuesResueltas() throws ConectorErrorMantisException  {		
		return buildOTList(cliente.obtenerIssuesResueltas());
	}

	@Override
	public Boolean agregarComentarioPrivado(Integer id, String comentario)
			throws ConectorDatosIncorrectosException, ConectorErrorMantisException {
		if(id == null || comentario == null) {
			throw new ConectorDatosIncorrectosException("datos invalidos al agregarComentario");
		}
		// Checked the same way as agregarComentario; only the client call differs.
		return cliente.agregarComentarioPrivado(id, comentario);
	}	
}
