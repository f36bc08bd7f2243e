package ungs.org.service.soap.mantis.client;

import biz.futureware.mantis.rpc.soap.client.MantisConnectLocator;
import biz.futureware.mantis.rpc.soap.client.MantisConnectPortType;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import ungs.org.service.mantis.dto.Url;

/**
 * Puerto SOAP de Mantis en la direccion de la aplicacion mas el apiUrl, con el usuario y la
 * contrasenia que se usan en cada llamada.
 */
public class ClientSoap {

	private MantisConnectPortType mcp;

	private String usuario;

	private String contrasenia;

	public ClientSoap(Url address, String apiUrl) {
		try {
			this.mcp = new MantisConnectLocator().getMantisConnectPort(new URL(address.getUrl() + apiUrl));
		} catch (MalformedURLException | ServiceException e) {
			throw new IllegalArgumentException("No se pudo crear el cliente SOAP de Mantis", e);
		}
	}

	public MantisConnectPortType getMcp() {
		return mcp;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getContrasenia() {
		return contrasenia;
	}

	public void setContrasenia(String contrasenia) {
		this.contrasenia = contrasenia;
	}

}
