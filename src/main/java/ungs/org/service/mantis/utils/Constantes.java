package ungs.org.service.mantis.utils;

/**
 * Each field holds the name of a setting, not its value. The fields are public static and not
 * final, so reassigning one changes that name for every reader.
 */
public class Constantes {
	
	//id de la ultima busqueda de issues
	public static String ULTIMA_BUSQUEDA_ISSUES  = "ultimaFechaIssues";
	
	//id de los distintos filtros, para poder filtrar segun su estado	
	public static String filtro_TodasId = "filtroTodasId";
	/**
	 * One filter name per issue state.
	 */
	public static String filtro_NuevasId = "filtroNuevasId";
	public static String filtro_CerradasId = "filtroCerradasId";
	public static String filtro_ResueltasId = "filtroResueltasId"; 
	public static String filtro_AsignadasId = "filtroAsignadasId";

	// id del custom field, se usa para identificar que campo contiene el usuario del tecnico
	//en caso de existir esa información
	public static String customField_TecnicosId = "idCustomFieldTecnicos";
	
	//ruta donde se encuentra mantis
	public static String api_Url = "apiUrl";
	
	//datos necesarios para conectarse a la base de mantis
	public static String base_IP = "baseIP";
	public static String base_Puerto = "basePuerto";
	public static String base_Schema = "baseSchema";
	public static String base_Usuario = "baseUsuario";
	public static String base_Contrasenia = "baseContrasenia";
	
	//datos de la aplicacion mantis
	public static String mantis_Puerto = "mantisPuerto";
	public static String mantis_IP = "mantisIP";
	public static String mantis_NombreApp ="mantisNombreApp";
}
