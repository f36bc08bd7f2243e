package ungs.org.service.mantis.interfaz;

import java.util.List;

import ungs.org.service.mantis.dto.OrdenDeTrabajo;
import ungs.org.service.mantis.exceptions.ConectorCambioEstadoException;
import ungs.org.service.mantis.exceptions.ConectorDatosIncorrectosException;
import ungs.org.service.mantis.exceptions.ConectorErrorMantisException;
import ungs.org.service.mantis.exceptions.ConectorLoginException;

/**
 * Contract for talking to Mantis. Issues come back as OrdenDeTrabajo, and each kind of failure has
 * its own checked exception, so callers can tell bad input from a Mantis-side error.
 */
public interface ConectorMantisService {
	
	
		/**
		 * An unusable id is reported through ConectorDatosIncorrectosException, kept apart from
		 * Mantis errors.
		 */
		public OrdenDeTrabajo obtenerIssue(Integer id) throws ConectorDatosIncorrectosException, ConectorErrorMantisException;
		
		public List<OrdenDeTrabajo> obtenerIssues() throws ConectorErrorMantisException;
		
		/*
		 *  Obtiene una lista de issues basadas en el filtro que se indique
		 */
		public List<OrdenDeTrabajo> obtenerIssues(Integer idFiltro) throws ConectorErrorMantisException, ConectorDatosIncorrectosException;
		
		/* 
		 * Obtiene una lista que contiene las ultimas issues creadas o actualizadas en un periodo de tiempo.
		 */
		public List<OrdenDeTrabajo> obtenerUltimasIssues() throws ConectorErrorMantisException;
		
		/*
		 * Obtiene una lista que contiene las ultimas issues creadas o actualizadas en un periodo de tiempo,
		 * segun el filtro que se indique.
		 */
		public List<OrdenDeTrabajo> obtenerUltimasIssues(Integer idFiltro) throws ConectorErrorMantisException, ConectorDatosIncorrectosException;
		
		
		public List<OrdenDeTrabajo> obtenerIssuesNuevas() throws ConectorErrorMantisException;
		
		public List<OrdenDeTrabajo> obtenerIssuesCerradas() throws ConectorErrorMantisException;
		
		public List<OrdenDeTrabajo> obtenerIssuesAsignadas() throws ConectorErrorMantisException;
		
		public List<OrdenDeTrabajo> obtenerIssuesResueltas() throws ConectorErrorMantisException;	
			
		/**
		 * Failures here are reported only through ConectorLoginException.
		 */
		public Boolean login(String usuario, String clave) throws ConectorLoginException;
		
		/**
		 * State changes report failure through ConectorCambioEstadoException. Assigning also takes
		 * the users to assign.
		 */
		public Boolean pasarAsignada(Integer id, List<String> usuarios) throws ConectorCambioEstadoException;
		
		public Boolean pasarResuelta(Integer id) throws ConectorCambioEstadoException;
		
		public Boolean pasarSuspendida(Integer id) throws ConectorCambioEstadoException;
		
		/**
		 * Unlike the other state changes, closing may also reject its input with
		 * ConectorDatosIncorrectosException.
		 */
		public Boolean pasarCerrada(Integer id) throws ConectorCambioEstadoException,ConectorDatosIncorrectosException;
		
		public Boolean agregarComentario(Integer id, String comentario ) throws ConectorDatosIncorrectosException, ConectorErrorMantisException;
		
		public Boolean agregarComentarioPrivado(Integer id, String comentario ) throws ConectorDatosIncorrectosException, ConectorErrorMantisException;

		/**
		 * Bad input and Mantis errors are reported separately, as in agregarComentario.
		 */
		public Boolean cambiarTecnicos(Integer id, List<String> tecnicos) throws ConectorDatosIncorrectosException, ConectorErrorMantisException;	
}
