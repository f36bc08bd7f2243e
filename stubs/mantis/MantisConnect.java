/*
 * Stand-in for a Mantis server's SOAP API (MantisConnect): not Mantis, only the operations that the
 * connector calls, over data held in memory. ServidorMantis loads the data and serves it over HTTP.
 */
package mantis;

import biz.futureware.mantis.rpc.soap.client.AccountData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.IssueNoteData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;
import biz.futureware.mantis.rpc.soap.client.ProjectData;
import biz.futureware.mantis.rpc.soap.client.UserData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.axis.AxisFault;

public class MantisConnect {

	Map<String, AccountData> cuentas = new HashMap<>();

	Map<String, String> claves = new HashMap<>();

	List<ProjectData> proyectos = new ArrayList<>();

	/** Estados que selecciona cada filtro guardado; null selecciona todos. */
	Map<BigInteger, Set<BigInteger>> filtros = new HashMap<>();

	Map<BigInteger, IssueData> issues = new TreeMap<>();

	BigInteger proximaNota = BigInteger.ONE;

	public UserData mc_login(String username, String password) throws AxisFault {
		return new UserData(autenticar(username, password), BigInteger.valueOf(90), "UTC");
	}

	public ProjectData[] mc_projects_get_user_accessible(String username, String password) throws AxisFault {
		autenticar(username, password);
		return proyectos.toArray(new ProjectData[0]);
	}

	public IssueData mc_issue_get(String username, String password, BigInteger issue_id) throws AxisFault {
		autenticar(username, password);
		return buscar(issue_id);
	}

	/**
	 * Guarda lo que manda el cliente; las notas sin id se agregan como notas nuevas del usuario.
	 */
	public boolean mc_issue_update(String username, String password, BigInteger issue_id, IssueData issue)
			throws AxisFault {
		AccountData cuenta = autenticar(username, password);
		IssueData guardada = buscar(issue_id);
		Calendar ahora = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		guardada.setSummary(issue.getSummary());
		guardada.setDescription(issue.getDescription());
		guardada.setStatus(issue.getStatus());
		guardada.setResolution(issue.getResolution());
		guardada.setCustom_fields(issue.getCustom_fields());
		for (IssueNoteData nota : issue.getNotes() == null ? new IssueNoteData[0] : issue.getNotes()) {
			if (nota.getId() == null) {
				nota.setId(proximaNota);
				proximaNota = proximaNota.add(BigInteger.ONE);
				nota.setReporter(cuenta);
				nota.setDate_submitted(ahora);
				nota.setLast_modified(ahora);
				if (nota.getView_state() == null) {
					nota.setView_state(new ObjectRef(BigInteger.TEN, "public"));
				}
				agregarNota(guardada, nota);
			}
		}
		guardada.setLast_updated(ahora);
		return true;
	}

	/**
	 * Las issues del proyecto que selecciona el filtro, todas en una pagina (el conector pide -1).
	 */
	public IssueData[] mc_filter_get_issues(String username, String password, BigInteger project_id,
			BigInteger filter_id, BigInteger page_number, BigInteger per_page) throws AxisFault {
		autenticar(username, password);
		if (!filtros.containsKey(filter_id)) {
			throw new AxisFault("Filter not found");
		}
		Set<BigInteger> estados = filtros.get(filter_id);
		List<IssueData> ret = new ArrayList<>();
		for (IssueData issue : issues.values()) {
			if (issue.getProject().getId().equals(project_id)
					&& (estados == null || estados.contains(issue.getStatus().getId()))) {
				ret.add(issue);
			}
		}
		return ret.toArray(new IssueData[0]);
	}

	/** Agrega la nota al final de las de la issue. */
	static void agregarNota(IssueData issue, IssueNoteData nota) {
		List<IssueNoteData> notas = new ArrayList<>();
		if (issue.getNotes() != null) {
			notas.addAll(Arrays.asList(issue.getNotes()));
		}
		notas.add(nota);
		issue.setNotes(notas.toArray(new IssueNoteData[0]));
	}

	private AccountData autenticar(String username, String password) throws AxisFault {
		if (password == null || !password.equals(claves.get(username))) {
			throw new AxisFault("Access denied");
		}
		return cuentas.get(username);
	}

	private IssueData buscar(BigInteger id) throws AxisFault {
		IssueData issue = issues.get(id);
		if (issue == null) {
			throw new AxisFault("Issue does not exist");
		}
		return issue;
	}

}
