/*
 * Holds one note of an issue: its text, author, visibility and creation and update times, all
 * filled through setters. OrdenDeTrabajo keeps these in a list, and readers use text, author name
 * and estado.
 */
package ungs.org.service.mantis.dto;

import java.util.Calendar;

public class Comentario {

	private int id;

	private String texto;

	private Usuario usuario;

	/**
	 * Visibility of the note (public or private), not the issue's status, which uses StatusEnum.
	 */
	private EstadoEnum estado;

	private Calendar fechaCreacion;

	private Calendar fechaActualizacion;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public EstadoEnum getEstado() {
		return estado;
	}

	public void setEstado(EstadoEnum estado) {
		this.estado = estado;
	}

	public Calendar getFechaCreacion() {
		return fechaCreacion;
	}

	public void setFechaCreacion(Calendar fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	public void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

}
