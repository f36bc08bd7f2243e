package ungs.org.service.mantis.dto;

/**
 * Estados de una issue, con el id numerico que usa Mantis. SUSPENDIDA se envia como resolucion
 * ("suspended"), no como estado.
 */
public enum StatusEnum {

	NUEVA("10", "new"), ASIGNADA("50", "assigned"), RESUELTA("80", "resolved"), CERRADA("90", "closed"),
	SUSPENDIDA("80", "suspended");

	private String id;

	private String name;

	private StatusEnum(String id, String name) {
		this.id = id;

		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * El primer estado con ese id, o null si Mantis usa uno que no esta aca.
	 */
	public static StatusEnum getValue(String id) {
		for (StatusEnum status : values()) {
			if (status.getId().equals(id)) {
				return status;
			}
		}
		return null;
	}

}
