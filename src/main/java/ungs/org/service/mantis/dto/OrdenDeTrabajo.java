/*
 * Carries one issue as a plain bean: status, creation and update dates, project, assigned
 * technicians and comments, each set and read through its own accessor pair.
 */
package ungs.org.service.mantis.dto;

import java.util.Calendar;
import java.util.List;

/**
 * Una issue de Mantis tal como la entrega el conector.
 */
public class OrdenDeTrabajo {

	private int id;

	private String titulo;

	private String descripcion;

	/**
	 * Per the tests, an issue moved to suspended still reads as RESUELTA here, because SUSPENDIDA
	 * shares RESUELTA's id.
	 */
	private StatusEnum estado;

	private Calendar fecha_creacion;

	private Calendar fecha_actualizacion;

	private Proyecto projecto;

	/**
	 * User names in the order given; per the tests, an issue with no technicians gives an empty
	 * list.
	 */
	private List<String> tecnicosAsignados;

	/**
	 * Notes in the order Mantis keeps them; per the tests, a newly added comment comes last.
	 */
	private List<Comentario> comentarios;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public StatusEnum getEstado() {
		return estado;
	}

	public void setEstado(StatusEnum estado) {
		this.estado = estado;
	}

	public Calendar getFecha_creacion() {
		return fecha_creacion;
	}

	public void setFecha_creacion(Calendar fecha_creacion) {
		this.fecha_creacion = fecha_creacion;
	}

	public Calendar getFecha_actualizacion() {
		return fecha_actualizacion;
	}

	public void setFecha_actualizacion(Calendar fecha_actualizacion) {
		this.fecha_actualizacion = fecha_actualizacion;
	}

	public Proyecto getProjecto() {
		return projecto;
	}

	public void setProjecto(Proyecto projecto) {
		this.projecto = projecto;
	}

	public List<String> getTecnicosAsignados() {
		return tecnicosAsignados;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through the
	 * getter.
	 */
	public void setTecnicosAsignados(List<String> tecnicosAsignados) {
		this.tecnicosAsignados = tecnicosAsignados;
	}

	public List<Comentario> getComentarios() {
		return comentarios;
	}

	public void setComentarios(List<Comentario> comentarios) {
		this.comentarios = comentarios;
	}

}
