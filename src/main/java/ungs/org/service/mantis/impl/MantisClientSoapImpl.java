/*
 * Wraps a Mantis SOAP client that logs in, lists issues through server-side filters and updates
 * issues: the technician custom field, status, resolution and notes. login must succeed first,
 * because it stores the username and password on the shared ClientSoap, and every later remote
 * call reads them from there. The filter ids, the technician custom-field id and the API path come
 * from the Properties given to the constructor. The DAO keeps the time of the last incremental
 * fetch, either globally or per project, so obtenerUltimasIssues returns only the issues updated
 * since that time.
 */
package ungs.org.service.mantis.impl;

import biz.futureware.mantis.rpc.soap.client.CustomFieldValueForIssueData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.IssueNoteData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;
import biz.futureware.mantis.rpc.soap.client.ProjectData;
import biz.futureware.mantis.rpc.soap.client.UserData;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import ungs.org.service.mantis.BD.MantisDAOMySql;
import ungs.org.service.mantis.dto.ConexionBD;
import ungs.org.service.mantis.dto.EstadoEnum;
import ungs.org.service.mantis.dto.StatusEnum;
import ungs.org.service.mantis.dto.Url;
import ungs.org.service.mantis.exceptions.ConectorCambioEstadoException;
import ungs.org.service.mantis.exceptions.ConectorErrorMantisException;
import ungs.org.service.mantis.exceptions.ConectorLoginException;
import ungs.org.service.mantis.utils.Constantes;
import ungs.org.service.soap.mantis.client.ClientSoap;

public class MantisClientSoapImpl {

	private ClientSoap cliente;

	private MantisDAOMySql daoMySql;

	private Properties properties;

	/**
	 * The SOAP client is built from the address plus the api_Url property, and the DAO from the
	 * connection data. The Properties are kept for the filter and custom-field ids that later
	 * calls read.
	 */
	public MantisClientSoapImpl(Url address, ConexionBD datosDB, Properties properties) {
		this.cliente = new ClientSoap(address, properties.getProperty(Constantes.api_Url));

		this.daoMySql = new MantisDAOMySql(datosDB);

		this.properties = properties;

	}

	/**
	 * Returns true or throws. A null UserData from mc_login means the credentials were rejected
	 * and becomes a ConectorLoginException, as does a RemoteException.
	 */
	public Boolean login(String usuario, String contrasenia) throws ConectorLoginException {
		Boolean ret = false;
		UserData userData = null;
		try {
			userData = this.cliente.getMcp().mc_login(usuario, contrasenia);
			ret = userData != null;
		} catch (RemoteException e) {
			throw new ConectorLoginException("Se produjo un error al intentar loguerse");
		}

		// Seteo los datos para que se use en las otras funciones
		if (ret) {
			// Stored only after a successful login, so that every later call can authenticate with
			// these credentials.
			this.cliente.setContrasenia(contrasenia);
			this.cliente.setUsuario(usuario);

			this.cargarObjetos();

			return ret;
		} else {
			throw new ConectorLoginException("El Usuario y/o Contrasenia son incorrectos");
		}
	}

	private void cargarObjetos() {
	}

	/**
	 * On the first run, or when the stored date can't be read, this returns every issue; otherwise
	 * it returns only the issues updated after that date. guardarFecha runs only after the fetch,
	 * so a failing fetch throws before the date moves, and the next call starts again from the
	 * same point.
	 */
	public List<IssueData> obtenerUltimasIssues() throws ConectorErrorMantisException {
		List<IssueData> ret = new ArrayList<>();
		Calendar fecha = null;

		// Busca la ultima fecha de actualizacion desde BD
		try {
			fecha = this.daoMySql.getUltimaFecha();
		} catch (SQLException e) {
			// A read error is treated like a missing date and falls back to the full list.
			e.printStackTrace();
			fecha = null;
		}
		// Caso en el cual nunca ejecuto obtener ultimos cambios
		if (fecha == null) {
			ret = this.obtenerIssues();
		} else {
			ret = this.obtenerUltimas(fecha);
		}

		// Guardo la fecha actual
		this.daoMySql.guardarFecha();

		return ret;
	}

	private List<IssueData> obtenerUltimas(Calendar fecha) throws ConectorErrorMantisException {
		return filtrarIssue(this.obtenerIssues(), fecha);
	}

	/**
	 * Keeps the issues whose last update is strictly after fecha and drops those with no
	 * last-updated date. Example: with fecha at 10:00, an issue updated at 10:00 is excluded and
	 * one updated at 10:01 is kept.
	 */
	private List<IssueData> filtrarIssue(List<IssueData> issues, Calendar fecha) {
		List<IssueData> ret = new ArrayList<>();

		for (IssueData issueData : issues) {

			if (issueData.getLast_updated() != null && issueData.getLast_updated().after(fecha)) {
				ret.add(issueData);
			}
		}
		return ret;
	}

	/**
	 * The Integer id is passed through its decimal string to build the BigInteger that the SOAP
	 * API expects.
	 */
	public IssueData obtenerIssue(Integer id) throws ConectorErrorMantisException {
		IssueData issue = null;

		try {
			issue = this.cliente.getMcp().mc_issue_get(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					new BigInteger(id.toString()));

			return issue;
		} catch (RemoteException e) {
			throw new ConectorErrorMantisException("Error al obtener Issue id = " + id.toString());
		}
	}

	public List<IssueData> obtenerIssues() throws ConectorErrorMantisException {
		return obtenerPorFiltro(properties.getProperty(Constantes.filtro_TodasId));
	}

	/**
	 * Queries the first accessible project with the given filter id. The filter must be a decimal
	 * string; a missing or non-numeric value makes the BigInteger constructor throw after the
	 * project lookup but before the issue query.
	 */
	private List<IssueData> obtenerPorFiltro(String filtro) throws ConectorErrorMantisException {
		List<IssueData> ret = new ArrayList<>();
		IssueData[] issues = null;
		try {
			// Only the first project returned is used, so the user needs at least one accessible
			// project or indexing the array fails.
			ProjectData[] project = this.cliente.getMcp().mc_projects_get_user_accessible(this.cliente.getUsuario(),
					this.cliente.getContrasenia());

			issues = this.cliente.getMcp().mc_filter_get_issues(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					project[0].getId(), new BigInteger(filtro), BigInteger.ONE, new BigInteger("-1"));

		} catch (RemoteException e) {
			throw new ConectorErrorMantisException("Error en Mantis " + e.getCause());
		}

		// Copies the returned array into an ArrayList so that callers get a resizable list.
		for (IssueData issueData : issues) {
			ret.add(issueData);
		}

		return ret;
	}

	/**
	 * Same query as the one-argument version, but against an explicit project id instead of the
	 * first accessible project.
	 */
	private List<IssueData> obtenerPorFiltro(String filtro, Integer idProyecto) throws ConectorErrorMantisException {
		List<IssueData> ret = new ArrayList<>();
		IssueData[] issues = null;
		try {
			issues = this.cliente.getMcp().mc_filter_get_issues(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					new BigInteger(idProyecto.toString()), new BigInteger(filtro), BigInteger.ONE,
					new BigInteger("-1"));

		} catch (RemoteException e) {
			throw new ConectorErrorMantisException("Error en Mantis " + e.getCause());
		}

		for (IssueData issueData : issues) {
			ret.add(issueData);
		}

		return ret;
	}

	/**
	 * Writes the technicians into the configured custom field and saves the issue. Only if the
	 * field was found and that save succeeded does cambiarEstado move the issue to ASIGNADA in a
	 * second fetch and update, and its result is returned; otherwise the first update's result is
	 * returned. If the status change fails, the technicians are already saved.
	 */
	public Boolean pasarAsignada(Integer id, List<String> tecnicos) throws ConectorCambioEstadoException {

		Boolean actualizado = false;
		Boolean seAgrego = false;
		try {

			IssueData issue = this.cliente.getMcp().mc_issue_get(this.cliente.getUsuario(),
					this.cliente.getContrasenia(), new BigInteger(id.toString()));

			String idCustomFieldTecnicos = (String) this.properties.get(Constantes.customField_TecnicosId);

			// A field matches when its id, as text, equals the customField_TecnicosId property;
			// the first match is overwritten and the loop stops. With no match, the issue is still
			// sent back without that change.
			for (CustomFieldValueForIssueData field : issue.getCustom_fields()) {

				if (field.getField().getId().toString().equals(idCustomFieldTecnicos)) {

					String tecnicosStr = this.prepararTecnicos(tecnicos, field.getValue());

					field.setValue(tecnicosStr);

					seAgrego = true;

					break;
				}
			}

			actualizado = this.cliente.getMcp().mc_issue_update(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					new BigInteger(id.toString()), issue);

		} catch (RemoteException e) {
			throw new ConectorCambioEstadoException("Error al pasar a Asignada Issue id= " + id.toString());
		}

		// Si se agrego el tecnico correctamente y cambio de estado
		if (seAgrego == true && actualizado == true) {
			// cambiarEstado fetches the issue again, so it works on the version that already holds
			// the technicians.
			return this.cambiarEstado(id, StatusEnum.ASIGNADA);
		}

		return actualizado;

	}

	/**
	 * Same technician update as pasarAsignada but without the status change; remote failures
	 * surface as ConectorErrorMantisException instead.
	 */
	public Boolean cambiarTecnicos(Integer id, List<String> tecnicos) throws ConectorErrorMantisException {
		try {

			IssueData issue = this.cliente.getMcp().mc_issue_get(this.cliente.getUsuario(),
					this.cliente.getContrasenia(), new BigInteger(id.toString()));

			String idCustomFieldTecnicos = (String) this.properties.get(Constantes.customField_TecnicosId);

			for (CustomFieldValueForIssueData field : issue.getCustom_fields()) {

				if (field.getField().getId().toString().equals(idCustomFieldTecnicos)) {

					String tecnicosStr = this.prepararTecnicos(tecnicos, field.getValue());

					field.setValue(tecnicosStr);

					break;
				}
			}

			return this.cliente.getMcp().mc_issue_update(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					new BigInteger(id.toString()), issue);

		} catch (RemoteException e) {
			throw new ConectorErrorMantisException("Error al pasar a Asignada Issue id= " + id.toString());
		}

	}

	/**
	 * Joins the technicians with a pipe and drops the trailing separator. Example: [t1, t2] builds
	 * t1|t2| and returns t1|t2.
	 */
	private String prepararTecnicos(List<String> tecnicos, String field) {
		String ret = "";

		for (String string : tecnicos) {
			ret += string + "|";
		}

		// sin tecnicos no hay | que eliminar
		if (ret.isEmpty()) {
			// Without this guard, an empty list would call substring(0, -1) and throw.
			return ret;
		}

		// elimino el ultimo |
		return ret.substring(0, ret.length() - 1);
	}

	public Boolean pasarResuelta(Integer id) throws ConectorCambioEstadoException {

		return this.cambiarEstado(id, StatusEnum.RESUELTA);

	}

	public Boolean pasarCerrada(Integer id) throws ConectorCambioEstadoException {

		return this.cambiarEstado(id, StatusEnum.CERRADA);
	}

	/**
	 * Fetches the issue, replaces its status with an ObjectRef built from the enum's id and name,
	 * and sends the whole issue back. The result is the server's update flag.
	 */
	private Boolean cambiarEstado(Integer id, StatusEnum status) throws ConectorCambioEstadoException {
		Boolean ret = false;
		try {
			IssueData issue = this.cliente.getMcp().mc_issue_get(this.cliente.getUsuario(),
					this.cliente.getContrasenia(), new BigInteger(id.toString()));

			ObjectRef st = new ObjectRef(new BigInteger(status.getId()), status.getName());

			issue.setStatus(st);

			ret = this.cliente.getMcp().mc_issue_update(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					new BigInteger(id.toString()), issue);

			return ret;

		} catch (RemoteException e) {
			throw new ConectorCambioEstadoException("Error al cambiarEstado" + e.getCause());
		}
	}

	/**
	 * Sends the fetched issue back with its notes array replaced by a single new note that holds
	 * only the text.
	 */
	public Boolean agregarComentario(Integer id, String comentario) throws ConectorErrorMantisException {
		Boolean ret = false;

		IssueNoteData nota = new IssueNoteData();
		IssueNoteData[] notas = new IssueNoteData[1];

		try {

			IssueData issue = this.cliente.getMcp().mc_issue_get(this.cliente.getUsuario(),
					this.cliente.getContrasenia(), new BigInteger(id.toString()));

			nota.setText(comentario);

			notas[0] = nota;

			issue.setNotes(notas);

			ret = this.cliente.getMcp().mc_issue_update(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					new BigInteger(id.toString()), issue);

			return ret;

		} catch (RemoteException e) {
			throw new ConectorErrorMantisException("Error al agregar comentario " + e.getCause());
		}
	}

	/**
	 * Each of these listings runs obtenerPorFiltro with the filter id from its own property,
	 * against the first accessible project.
	 */
	public List<IssueData> obtenerIssuesNuevas() throws ConectorErrorMantisException {
		return this.obtenerPorFiltro(this.properties.getProperty(Constantes.filtro_NuevasId));
	}

	public List<IssueData> obtenerIssuesCerradas() throws ConectorErrorMantisException {
		return this.obtenerPorFiltro(this.properties.getProperty(Constantes.filtro_CerradasId));
	}

	public List<IssueData> obtenerIssuesResueltas() throws ConectorErrorMantisException {
		return this.obtenerPorFiltro(this.properties.getProperty(Constantes.filtro_ResueltasId));
	}

	public List<IssueData> obtenerIssuesAsignadas() throws ConectorErrorMantisException {
		return this.obtenerPorFiltro(this.properties.getProperty(Constantes.filtro_AsignadasId));
	}

	/**
	 * Writes the id and name of SUSPENDIDA into the issue's resolution field rather than its
	 * status, then saves the issue.
	 */
	public Boolean pasarSuspendida(Integer id) throws ConectorCambioEstadoException {

		Boolean ret = false;

		try {

			IssueData issue = this.cliente.getMcp().mc_issue_get(this.cliente.getUsuario(),
					this.cliente.getContrasenia(), new BigInteger(id.toString()));

			ObjectRef st = new ObjectRef(new BigInteger(StatusEnum.SUSPENDIDA.getId()), StatusEnum.SUSPENDIDA.getName());

			issue.setResolution(st);

			ret = this.cliente.getMcp().mc_issue_update(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					new BigInteger(id.toString()), issue);

			return ret;

		} catch (RemoteException e) {
			throw new ConectorCambioEstadoException("ocurrio un error al cambiar al estado Suspendida");
		}

	}

	/**
	 * Works like agregarComentario, except that the single note also carries the PRIVADO view
	 * state.
	 */
	public Boolean agregarComentarioPrivado(Integer id, String comentario) throws ConectorErrorMantisException {
		Boolean ret = false;

		IssueNoteData nota = new IssueNoteData();

		IssueNoteData[] notas = new IssueNoteData[1];

		try {

			IssueData issue = this.cliente.getMcp().mc_issue_get(this.cliente.getUsuario(),
					this.cliente.getContrasenia(), new BigInteger(id.toString()));

			ObjectRef ref = new ObjectRef(new BigInteger(EstadoEnum.PRIVADO.getId()), EstadoEnum.PRIVADO.getName());

			nota.setText(comentario);
			nota.setView_state(ref);

			notas[0] = nota;

			issue.setNotes(notas);

			ret = this.cliente.getMcp().mc_issue_update(this.cliente.getUsuario(), this.cliente.getContrasenia(),
					new BigInteger(id.toString()), issue);

			return ret;

		} catch (RemoteException e) {

			throw new ConectorErrorMantisException("Error al agregar comentario " + e.getCause());

		}

	}

	/**
	 * The last date is read and saved per project id. Unlike the no-argument version, a missing or
	 * unreadable date falls back to the current time, so the first call returns only issues
	 * updated after that moment before it records the time.
	 */
	public List<IssueData> obtenerUltimasIssues(Integer idProyecto) throws ConectorErrorMantisException {
		List<IssueData> ret = new ArrayList<>();
		Calendar fecha = Calendar.getInstance();

		// Busca la ultima fecha de actualizacion desde BD
		try {
			fecha = this.daoMySql.getUltimaFechabyID(idProyecto);
		} catch (SQLException e) {
			e.printStackTrace();
			fecha = Calendar.getInstance();
		}
		// Caso en el cual nunca ejecuto obtener ultimos cambios
		if (fecha == null) {
			fecha = Calendar.getInstance();
		}
		ret = this.filtrarIssue(this.obtenerIssues(idProyecto), fecha);

		// Guardo la fecha actual
		this.daoMySql.guardarFecha(idProyecto);

		return ret;
	}

	/**
	 * Applies the filtro_TodasId filter to the given project instead of the first accessible one.
	 */
	public List<IssueData> obtenerIssues(Integer idProyecto) throws ConectorErrorMantisException {
		return obtenerPorFiltro(this.properties.getProperty(Constantes.filtro_TodasId), idProyecto);
	}

}
