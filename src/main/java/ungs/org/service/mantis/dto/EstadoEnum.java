/*
 * Pairs each comment visibility with the id string Mantis sends; getByValue compares ids with
 * equals and returns null for any id not listed.
 */
package ungs.org.service.mantis.dto;

/**
 * Visibilidad de un comentario (view state de Mantis).
 */
public enum EstadoEnum {

	PUBLICO("10", "public"), PRIVADO("50", "private");

	private String id;

	private String name;

	private EstadoEnum(String id, String name) {
		this.id = id;

		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static EstadoEnum getByValue(String id) {
		for (EstadoEnum estado : values()) {
			if (estado.getId().equals(id)) {
				return estado;
			}
		}
		return null;
	}

}
